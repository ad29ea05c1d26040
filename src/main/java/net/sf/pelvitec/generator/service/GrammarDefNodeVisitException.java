package net.sf.pelvitec.generator.service;

/**
 * Checked exception raised while visiting a grammar definition tree, usually wrapping an I/O or
 * generator error as its cause.
 */
public class GrammarDefNodeVisitException
extends Exception
{
    private static final long serialVersionUID = -4190305094971940094L;

    public GrammarDefNodeVisitException()
    {
        super();
    }

    /**
     * @param message the message.
     * @param cause the cause.
     */
    public GrammarDefNodeVisitException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * @param message the message.
     */
    public GrammarDefNodeVisitException(String message)
    {
        super(message);
    }

    /**
     * @param cause the cause.
     */
    public GrammarDefNodeVisitException(Throwable cause)
    {
        super(cause);
    }

}
