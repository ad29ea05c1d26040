package net.sf.pelvitec.kernelgenerator.entity.state;

import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

/**
 * A goto by terminal: the range of characters and the target state.
 */
public class StateByTerminalRange {

    /**
     * Both fields are fixed at construction. State prints the target's identifier, so the target
     * must not be null.
     */
    private final TerminalCharRange terminalCharRange;

    private final IState state;

    public StateByTerminalRange(final TerminalCharRange terminalCharRange, final IState state) {
        this.terminalCharRange = terminalCharRange;
        this.state = state;
    }

    public TerminalCharRange getTerminalCharRange() {
        return terminalCharRange;
    }

    public IState getState() {
        return state;
    }
}
