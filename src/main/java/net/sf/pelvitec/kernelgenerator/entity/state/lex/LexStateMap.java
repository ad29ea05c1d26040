package net.sf.pelvitec.kernelgenerator.entity.state.lex;

import java.util.ArrayList;
import java.util.List;

/**
 * The lex states by identifier (0 to numberOfState - 1, in creation order).
 */
public class LexStateMap {

    private final List<LexState> stateList = new ArrayList<>();

    /**
     * Gives the state the next identifier and stores it.
     */
    public void addState(final LexState lexState) {
        // The identifier equals the list index, so stateByIdentifier(n) returns the state numbered
        // n. An index out of range throws.
        lexState.setStateIdentifier(stateList.size());
        stateList.add(lexState);
    }

    public LexState stateByIdentifier(final int stateIdentifier) {
        return stateList.get(stateIdentifier);
    }

    public int numberOfState() {
        return stateList.size();
    }
}
