package net.sf.pelvitec.generator.entity.grammardefnode;

/**
 * Type of a statement definition ({@link StatementDef}): an operator, the empty statement, a
 * reference to a non terminal or one of the terminal forms.
 */
public enum EnumStatementDefType {

    /** alternative of operands: a | b */
    ALTERNATIVE(false),
    /** concatenation of operands: a b */
    CONCAT(false),
    /** empty statement */
    EMPTY(false),
    /** reference to a non terminal by its name */
    NON_TERMINAL(false),
    /** one character: 'a' */
    TERMINAL_CHAR(true),
    /** range of characters: 'a'-'z' */
    TERMINAL_CHAR_RANGE(true),
    /** set of characters: 'abc' */
    TERMINAL_CHAR_SET(true),
    /** class of characters, set of the terminals above: ['a'-'z' '_'] */
    TERMINAL_SET_OF_TERMINAL(true),
    /** string of characters: "abc" */
    TERMINAL_STRING(true);

    /**
     * Fixed per constant and read through StatementDef.isTerminal, by the set of terminals
     * constructor and by changeToConcat.
     */
    private final boolean terminal;

    private EnumStatementDefType(boolean terminal) {
        this.terminal = terminal;
    }

    /**
     * @return true for the five TERMINAL_* types
     */
    public boolean isTerminal() {
        return terminal;
    }

    /**
     * @return true only for a reference to a non terminal
     */
    public boolean isNonTerminalDef() {
        // Enum constants are single instances, so == gives the same result as equals.
        return this == NON_TERMINAL;
    }

    /**
     * @return true only for the empty statement
     */
    public boolean isEmptyDef() {
        return this == EMPTY;
    }
}
