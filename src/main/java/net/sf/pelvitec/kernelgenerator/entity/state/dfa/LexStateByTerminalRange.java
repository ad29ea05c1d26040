package net.sf.pelvitec.kernelgenerator.entity.state.dfa;

import java.util.Set;

import net.sf.pelvitec.kernelgenerator.entity.state.lex.LexState;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

/**
 * A goto by terminal of a DFA state before subset construction: a range of characters and the set
 * of lex states reached by it.
 */
public class LexStateByTerminalRange {

    private final TerminalCharRange terminalCharRange;

    /**
     * The set passed in is held as it is, not copied. DfaStateGenerator closes it over non
     * terminal gotos to make the target DFA state.
     */
    private final Set<LexState> setOfElement;

    public LexStateByTerminalRange(final TerminalCharRange terminalCharRange, final Set<LexState> setOfElement) {
        this.terminalCharRange = terminalCharRange;
        this.setOfElement = setOfElement;
    }

    public TerminalCharRange getTerminalCharRange() {
        return terminalCharRange;
    }

    public Set<LexState> getSetOfElement() {
        return setOfElement;
    }
}
