package net.sf.pelvitec.kernelgenerator.entity.state;

/**
 * Target of a goto by non terminal, with the white-space flag of the operand recognized.
 */
public class StateAndWhiteSpaceFlag {

    /**
     * Both values are fixed at construction. State prints a true flag as "(white space)" in its
     * dump.
     */
    private final IState state;

    private final boolean whiteSpace;

    public StateAndWhiteSpaceFlag(final IState state, final boolean whiteSpace) {
        this.state = state;
        this.whiteSpace = whiteSpace;
    }

    public IState getState() {
        return state;
    }

    public boolean isWhiteSpace() {
        return whiteSpace;
    }
}
