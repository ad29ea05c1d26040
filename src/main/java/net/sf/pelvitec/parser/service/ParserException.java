package net.sf.pelvitec.parser.service;

/**
 * Checked exception raised when an input can not be parsed, or parser data can not be read or
 * used.
 */
public class ParserException extends Exception {
    /**
     * A fixed serial version keeps serialized instances readable as long as the fields stay the
     * same.
     */
    private static final long serialVersionUID = 5208323093496283218L;

    /**
     * @param message the message.
     */
    public ParserException(String message) {
        super(message);
    }

    /**
     * @param message the message.
     * @param cause the cause.
     */
    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
