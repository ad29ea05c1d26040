package net.sf.pelvitec.kernelgenerator.service;

/**
 * Unchecked carrier of a {@link GeneratorException}, for code that may throw no checked generator
 * exception (a match manager declares only ParserException).
 */
public class GeneratorRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -2874410373826734539L;

    /**
     * @param cause the cause.
     */
    public GeneratorRuntimeException(Throwable cause) {
        // Only a cause is accepted; the message comes from the wrapped exception's toString.
        super(cause);
    }
}
