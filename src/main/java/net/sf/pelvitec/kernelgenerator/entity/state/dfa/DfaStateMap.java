package net.sf.pelvitec.kernelgenerator.entity.state.dfa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.pelvitec.kernelgenerator.entity.state.lex.LexState;

/**
 * The lexer DFA states by identifier (0 to numberOfState - 1, in creation order) and by set of lex
 * states.
 */
public class DfaStateMap {

    private final List<DfaState> stateList = new ArrayList<>();

    /**
     * The key holds the identifiers of the lex states in ascending order, e.g. [0, 3, 5]. List
     * equality makes two DfaStates with the same lex states share one key.
     */
    private final Map<List<Integer>, DfaState> stateByLexStateMap = new HashMap<>();

    /**
     * Stores the state unless an equal one (same set of lex states) is stored.
     *
     * @return null if the state is new (it then has the next identifier), else the stored equal
     *         state
     */
    public DfaState addState(final DfaState dfaState) {
        final List<Integer> key = new ArrayList<>();
        for (final LexState lexState : dfaState.getLexStateSet()) {
            key.add(lexState.getStateIdentifier());
        }
        final DfaState existing = stateByLexStateMap.get(key);
        // A rejected state keeps identifier -1 and is not stored. Callers use the returned state
        // instead.
        if (existing == null) {
            dfaState.setStateIdentifier(stateList.size());
            stateList.add(dfaState);
            stateByLexStateMap.put(key, dfaState);
        }
        return existing;
    }

    public DfaState stateByIdentifier(final int stateIdentifier) {
        return stateList.get(stateIdentifier);
    }

    public int numberOfState() {
        return stateList.size();
    }
}
