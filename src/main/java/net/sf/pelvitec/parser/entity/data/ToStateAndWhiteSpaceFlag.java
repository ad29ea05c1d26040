package net.sf.pelvitec.parser.entity.data;

import java.io.Serializable;

/**
 * Target of a goto by non terminal: the state to go to, and whether the node reached through this
 * goto is white space.
 */
public class ToStateAndWhiteSpaceFlag implements Serializable {
    private static final long serialVersionUID = -5502651164958370716L;

    private final int toState;
    private final boolean whiteSpace;

    /**
     * toState is a parse-state identifier.
     */
    public ToStateAndWhiteSpaceFlag(int toState, boolean whiteSpace) {
        this.toState = toState;
        this.whiteSpace = whiteSpace;
    }

    public int getToState() {
        return toState;
    }

    public boolean isWhiteSpace() {
        return whiteSpace;
    }

    @Override
    public String toString() {
        // Gives "5 (as white space)" for state 5 with the flag set, and "5" without it.
        return toState + (whiteSpace ? " (as white space)" : "");
    }
}
