package net.sf.pelvitec.parser.entity;

/**
 * Kind of a grammar node, and so of the parse node it yields. Parser data stores the ordinal, so
 * the order of the constants is part of the data file format.
 */
public enum EnumNodeType {
    /** concatenation of operands */
    CONCAT,
    /** one operand out of several */
    ALTERNATIVE,
    /** matches empty input */
    EMPTY,
    /** one character out of a set of ranges */
    CHARACTER_TERMINAL,
    /** a string, recognized whole by the lexer when it is a string token */
    STRING_TERMINAL,
    /** stands for a reference to another non terminal until it is linked */
    NULL
}
