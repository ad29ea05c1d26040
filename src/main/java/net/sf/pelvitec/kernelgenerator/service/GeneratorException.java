package net.sf.pelvitec.kernelgenerator.service;

/**
 * Checked exception raised when a grammar can not be turned into parser data.
 */
public class GeneratorException extends Exception {
    private static final long serialVersionUID = 2622187960420963201L;

    /**
     * @param message the message.
     */
    public GeneratorException(String message) {
        super(message);
    }

    /**
     * @param cause the cause.
     */
    public GeneratorException(Throwable cause) {
        // The message is taken from the cause's toString, as Throwable(Throwable) does, or is null
        // for a null cause.
        super(cause);
    }
}
