package net.sf.pelvitec.kernelgenerator.service;

/**
 * Checked exception raised while visiting a grammar node tree.
 */
public class GrammarNodeVisitException extends Exception {
    private static final long serialVersionUID = -6046526734093316734L;

    /**
     * @param message the message.
     */
    public GrammarNodeVisitException(String message) {
        super(message);
    }

    /**
     * @param cause the cause.
     */
    public GrammarNodeVisitException(Throwable cause) {
        // The message is taken from the cause's toString, as Throwable(Throwable) does, or is null
        // for a null cause.
        super(cause);
    }
}
