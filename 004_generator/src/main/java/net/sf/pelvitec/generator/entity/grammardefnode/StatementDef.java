package net.sf.pelvitec.generator.entity.grammardefnode;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.sf.pelvitec.generator.service.GrammarDefNodeVisitException;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;

/**
 * Is part of a grammar definition tree. Represents part of a statement definition.<br>
 * Can be the root of list of sub part of a definition (the {@link #operandList}).<br> 
 * The list content depends of the {@linkplain #statementDefType}.<br>
 */
public class StatementDef implements IGrammarDefNode {
    
    /**
     * Instantiate a concatenation or alternative statement definition.<br>
     * Used just for alternative or concatenation.<br> 
     * @param left
     * @param right
     * @param statementDefType
     * @throws IllegalArgumentException if the {@code statementDefType} is bad
     */
    public StatementDef(final StatementDef      left
                      , final StatementDef      right
                      , final EnumStatementDefType statementDefType) {
        
        // Flattening rule: an operand of the same kind is spliced in rather than nested, so "a | b
        // | c", built as (a|b)|c, yields one ALTERNATIVE with three operands instead of a
        // two-level tree. An operand of the other kind, such as a CONCAT inside an ALTERNATIVE,
        // stays a single nested operand.
        operandList           = new LinkedList<>();
        
        switch (statementDefType) {
        case ALTERNATIVE:
            if (EnumStatementDefType.ALTERNATIVE.equals(left.getStatementDefType())) {
                // Copies the operand references of the left node into this new list; the left node
                // itself is not kept, and the same child objects become shared by both lists.
                operandList.addAll(left.getOperandList());
            }
            else {
                operandList.add(left);
            }
            if (EnumStatementDefType.ALTERNATIVE.equals(right.getStatementDefType())) {
                operandList.addAll(right.getOperandList());
            }
            else {
                operandList.add(right);
            }
            break;
        
        case CONCAT:
            if (EnumStatementDefType.CONCAT.equals(left.getStatementDefType())) {
                operandList.addAll(left.getOperandList());
            }
            else {
                operandList.add(left);
            }
            if (EnumStatementDefType.CONCAT.equals(right.getStatementDefType())) {
                operandList.addAll(right.getOperandList());
            }
            else {
                operandList.add(right);
            }
            break;
        
        // Only ALTERNATIVE and CONCAT are accepted here; any other type, a leaf type included, is
        // rejected before any field is assigned.
        default: throw new IllegalArgumentException("bad statement type " + statementDefType);
        
        }
        
        // The remaining final fields must each be assigned exactly once on every path, so unused
        // ones get null or the zero character.
        this.statementDefType  = statementDefType;
        nonTerminalName        = null;
        terminalString         = null;
        terminalCharValue      = '\0';
        setOfTerminal          = null;
        firstTerminalValue     = '\0';
        lastTerminalValue      = '\0';
        terminalSet            = null;
    }
    
    /**
     * Instantiate an empty item statement definition.<br>
     */
    public StatementDef() {
        // An EMPTY node has no operandList and no set, so accept and setNonTerminalDefinedName do
        // not recurse into it.
        statementDefType = EnumStatementDefType.EMPTY;
        nonTerminalName        = null;
        terminalString         = null;
        terminalCharValue      = '\0';
        setOfTerminal          = null;
        firstTerminalValue     = '\0';
        lastTerminalValue      = '\0';
        terminalSet            = null;
    }
    
    /**
     * Instantiate a non terminal item statement definition.<br>
     * @param identifier the non terminal identifier
     */
    public StatementDef(final String identifier) {
        statementDefType = EnumStatementDefType.NON_TERMINAL;
        this.nonTerminalName          = identifier;
        terminalString         = null;
        terminalCharValue      = '\0';
        setOfTerminal          = null;
        firstTerminalValue     = '\0';
        lastTerminalValue      = '\0';
        terminalSet            = null;
    }
    
    /**
     * Instantiate a terminal item statement definition.<br>
     * @param charList a list of input character
     */
    @SuppressWarnings("boxing")
    public StatementDef(final List<Character> charList) {
        statementDefType  = EnumStatementDefType.TERMINAL_STRING;
        // The list size is used as the initial capacity, one char per Character. A null element in
        // charList throws NullPointerException while unboxing.
        final StringBuilder terminalStringBuilder = new StringBuilder(charList.size());
        for (final char characterValue : charList) {
            terminalStringBuilder.append(characterValue);
        }
        terminalString         = terminalStringBuilder.toString();
        nonTerminalName        = null;
        terminalCharValue      = '\0';
        setOfTerminal          = null;
        firstTerminalValue     = '\0';
        lastTerminalValue      = '\0';
        terminalSet            = null;
    }
    
    /**
     * Instantiate a terminal character.<br>
     * @param terminalValue the terminal value
     */
    public StatementDef(final char terminalValue) {
        statementDefType      = EnumStatementDefType.TERMINAL_CHAR;
        terminalCharValue     = terminalValue;
        nonTerminalName       = null;
        terminalString        = null;
        setOfTerminal         = null;
        firstTerminalValue    = '\0';
        lastTerminalValue     = '\0';
        terminalSet           = null;
    }

    /**
     * Add an element to a list of terminal element. The element can be a terminal character, a terminal character range or terminal set of characters.<br>
     * @param list the terminal list
     * @param elt the added element
     */
    public StatementDef(final StatementDef      list
                      , final StatementDef      elt) {
        // The result is always a flat list. Combining with an existing TERMINAL_SET_OF_TERMINAL
        // copies its elements, so [a, b] plus c gives [a, b, c] rather than [[a, b], c].
        statementDefType  = EnumStatementDefType.TERMINAL_SET_OF_TERMINAL;
        
        final EnumStatementDefType eltType = elt.getStatementDefType();
        switch (eltType) {
        
        // The element must be a single char, a range or a char set; a string, non terminal, empty
        // node or nested set of terminal is rejected.
        case TERMINAL_CHAR : case TERMINAL_CHAR_RANGE : case TERMINAL_CHAR_SET :
            setOfTerminal = new LinkedList<>();
            final EnumStatementDefType listType = list.getStatementDefType();
            switch (listType) {
            case TERMINAL_CHAR : case TERMINAL_CHAR_RANGE : case TERMINAL_CHAR_SET :
                setOfTerminal.add(list);
                setOfTerminal.add(elt);
                break;
            // Copies the element references of the given list node into a new list; the earlier
            // node is left unchanged.
            case TERMINAL_SET_OF_TERMINAL : setOfTerminal.addAll(list.getSetOfTerminal());
                setOfTerminal.add(elt);
                break;
            default :
                throw new IllegalArgumentException("bad type " + listType + " for list");
            }
            nonTerminalName        = null;
            terminalString         = null;
            terminalCharValue      = '\0';
            firstTerminalValue     = '\0';
            lastTerminalValue      = '\0';
            terminalSet            = null;
            break;
            
            default : throw new IllegalArgumentException("bad type " + eltType + " for element");
        }
    }

    /**
     * Instantiate a terminal character range.<br>
     * @param first the first character of range
     * @param last the last character of the range
     */
    public StatementDef(final char first, final char last) {
        statementDefType         = EnumStatementDefType.TERMINAL_CHAR_RANGE;
        // No ordering check is made, so first may be greater than last.
        firstTerminalValue=first;
        lastTerminalValue=last;
        nonTerminalName       = null;
        terminalString        = null;
        terminalCharValue     = '\0';
        setOfTerminal         = null;
        terminalSet           = null;
    }
    
    /**
     * Add a character to a terminal set of characters.<br>
     * @param list the list of characters
     * @param terminalValue the value of terminal character
     */
    @SuppressWarnings("boxing")
    public StatementDef(final StatementDef list, final char terminalValue) {
        statementDefType = EnumStatementDefType.TERMINAL_CHAR_SET;
        // A TreeSet keeps the code points sorted and without duplicates, so adding a char that is
        // already present leaves the set unchanged, and toString prints in ascending order.
        terminalSet = new TreeSet<>();
        final EnumStatementDefType listType = list.getStatementDefType();
        switch (listType) {
        // A single TERMINAL_CHAR followed by another char starts a new set: 'a' then 'b' gives
        // {97, 98}.
        case TERMINAL_CHAR : terminalSet.add((int) list.getTerminalCharValue());
            break;
        // Copies the values into the new TreeSet, so the earlier set node is not modified.
        case TERMINAL_CHAR_SET : terminalSet.addAll(list.getTerminalSet());
            break;
        default :
            throw new IllegalArgumentException("bad type " + listType + " for list");
        }
        terminalSet.add((int)terminalValue);
        nonTerminalName       = null;
        terminalString        = null;
        terminalCharValue     = '\0';
        setOfTerminal         = null;
        firstTerminalValue    = '\0';
        lastTerminalValue     = '\0';
    }
    
    /**
     * Copy constructor with different non terminal defined name.<br>
     * @param statementDef the {@code statementDef} to copy
     * @param nonTerminalDefinedName the different {@link #nonTerminalDefinedName}
     */
    public StatementDef(final StatementDef statementDef
                      , final String       nonTerminalDefinedName) {
        // operandList is shared with the given statement, not duplicated. matchClassName and token
        // are left at their defaults: the caller keeps them on the given statement.
        this.statementDefType   = statementDef.statementDefType;
        this.nonTerminalDefinedName = nonTerminalDefinedName;
        // possible not used fields
        this.terminalSet            = statementDef.terminalSet;
        this.nonTerminalName        = statementDef.nonTerminalName;
        this.terminalString         = statementDef.terminalString;
        this.terminalCharValue      = statementDef.terminalCharValue;
        this.setOfTerminal          = statementDef.setOfTerminal;
        this.firstTerminalValue     = statementDef.firstTerminalValue;
        this.lastTerminalValue      = statementDef.lastTerminalValue;
        this.operandList            = statementDef.operandList;
        this.whiteSpaceNonTerminalName = statementDef.whiteSpaceNonTerminalName;
        // tokenSon is copied together with its unset (null) state.
        this.tokenSon  = statementDef.tokenSon;
    }
    
    /**
     * Transform to concatenation.<br>
     */
    public void changeToConcat() {
        // Only the type and operandList change. Fields set for the previous type keep their old
        // values, and the operand list starts empty.
        statementDefType = EnumStatementDefType.CONCAT;
        operandList           = new LinkedList<>();
    }
    /**
     * Transform to concatenation having a single son.<br>
     * @param sonStatementDef
     */
    public void changeToConcat(final StatementDef sonStatementDef) {
        statementDefType  = EnumStatementDefType.CONCAT;
        operandList            = new LinkedList<>();
        operandList.add(sonStatementDef);
    }
    
    
    /** The type of statement definition */
    private       EnumStatementDefType statementDefType;
    
    /**
     * Getter of {@link #statementDefType}.<br>
     * @return field {@link #statementDefType}
     */
    public EnumStatementDefType getStatementDefType() {
        return statementDefType;
    }
    
    /**
     * The name of the {@code MatchClass} corresponding to  the non terminal.<br>
     */
    private       String matchClassName
    ;
    
    /**
     * Setter of {@link #matchClassName}.<br>
     * @param matchClassName field {@link #matchClassName} new value
     * @throws IllegalStateException if the field is already set to another value
     */
    public void setMatchClassName(final String matchClassName) {
        // This setter is write-once: setting the same value again has no effect, while a different
        // value throws. A null argument when a value is already set throws NullPointerException
        // from equals.
        if (this.matchClassName == null) {
            this.matchClassName = matchClassName;
        }
        else if (!matchClassName.equals(this.matchClassName)) {
            throw new IllegalStateException("for this statement definition " + statementDefType
                              + ", match class name already setted to " + this.matchClassName
                              + " can not set to " + matchClassName);
        }
    }
    
    /**
     * Getter of {@code matchClassName}.<br>
     * @return field {@link #matchClassName}
     */
    public String getMatchClassName() {
        return matchClassName;
    }

    /**
     * The name of the non terminal defined.<br> 
     */
    private       String nonTerminalDefinedName;
    
    /**
     * Setter of {@link #nonTerminalDefinedName}.<br>
     * Sub definitions get this name suffixed by their index.<br>
     * @param nonTerminalDefinedName the new non terminal defined name
     * @throws IllegalStateException if the field is already set to another value
     * @throws IllegalArgumentException if {@code nonTerminalDefinedName} is null 
     */
    public void setNonTerminalDefinedName(final String nonTerminalDefinedName) {
        if (nonTerminalDefinedName == null) {
            throw new IllegalArgumentException("non terminal defined name must have a value");
        }
        // The name is given only the first time it is set. Sub nodes are then named by suffixing
        // their position, so "expr" gives "expr_0", "expr_1", and so on, down the whole tree.
        if (this.nonTerminalDefinedName == null) {
            this.nonTerminalDefinedName = nonTerminalDefinedName;
            int index = 0;
            switch (statementDefType) {
            case ALTERNATIVE : case CONCAT :
                for (final StatementDef statementDef : operandList) {
                    // A child that already has a different name throws IllegalStateException here,
                    // after this node's own name is stored, so a failure leaves the tree partly
                    // named.
                    statementDef.setNonTerminalDefinedName(nonTerminalDefinedName + '_' + index);
                    index++;
                }
                break;
            case TERMINAL_SET_OF_TERMINAL :
                for (final StatementDef statementDef : setOfTerminal) {
                    statementDef.setNonTerminalDefinedName(nonTerminalDefinedName + '_' + index);
                    index++;
                }
                break;

            default:
                break;
            }
        }
        else if (!this.nonTerminalDefinedName.equals(nonTerminalDefinedName)) {
            throw new IllegalStateException("this non terminal defined already set to " + this.nonTerminalDefinedName
                    + ", can not be set to " + nonTerminalDefinedName);
        }
    }
    
    /**
     * Getter of {@code nonTerminalDefinedName}.<br>
     * @return field {@link #nonTerminalDefinedName}
     */
    public String getNonTerminalDefinedName() {
        return nonTerminalDefinedName;
    }

    /**
     * {@code true} if this definition define a token.<br>
     */
    private boolean token=false;
    
    /**
     * {@code true} if this or a son (concatenation, alternative) define a token.<br>
     * Is null if not still computed.<br>
     */
    private Boolean tokenSon;
    
    /**
     * Setter of {@link #tokenSon}.<br>
     * @param tokenSon {@code true} if this or a son (concatenation, alternative) define a token.<br>
     * @throws GeneratorException if the tokenSon was setted and the new value is different to the older one
     */
    public void setTokenSon(final boolean tokenSon) throws GeneratorException {
        // The Boolean is unboxed for this comparison. The value may be set more than once, but
        // only to the same value; a change throws.
        if (this.tokenSon != null && this.tokenSon != tokenSon) {
            throw new GeneratorException("token son state can not change to "
                    + this.tokenSon + " to " + tokenSon + " for " + nonTerminalDefinedName);
        }
        this.tokenSon = tokenSon;
    }

    /**
     * Getter of {@link #tokenSon}.<br>
     * @return is the field if was setted.<br>
     * @throws GeneratorException if the token son state was not setted.<br>
     */
    public boolean isTokenSon() throws GeneratorException {
        // A value that has not been set is treated as an error, not as false, so this must be
        // computed before it is read.
        if (null == tokenSon) {
            throw new GeneratorException("token son state must be set " + nonTerminalDefinedName);
        }
        return tokenSon.booleanValue();
    }
    /** the non terminal (if {@link #statementDefType} is {@linkplain EnumStatementDefType#NON_TERMINAL}).
     */
    private final String nonTerminalName
    ;

    /** 
     * The terminal string (used if {@link #statementDefType} is {@link EnumStatementDefType#TERMINAL_STRING} */
    private final String terminalString
    ;
    
    /** 
     * The terminal character value if {@link #statementDefType} is {@link EnumStatementDefType#TERMINAL_CHAR} */
    private final char terminalCharValue
    ;
    
    /** 
     * The list of terminal element if {@link #statementDefType} is {@linkplain EnumStatementDefType#TERMINAL_SET_OF_TERMINAL} */
    private final List<StatementDef> setOfTerminal
    ;
    
    /** 
     * The first terminal character value if {@link #statementDefType} is {@link EnumStatementDefType#TERMINAL_CHAR_RANGE} */
    private final char firstTerminalValue
    ;

    /** 
     * The last terminal character value if {@link #statementDefType} is {@link EnumStatementDefType#TERMINAL_CHAR_RANGE} */
    private final char lastTerminalValue
    ;
    
    /** 
     * The set of terminal character values if {@link #statementDefType} is {@link EnumStatementDefType#TERMINAL_CHAR_SET} */
    private final Set<Integer> terminalSet
    ;
    
    /** 
     * The list of operand if {@link #statementDefType} is {@link EnumStatementDefType#ALTERNATIVE} or {@link EnumStatementDefType#CONCAT}.<br>
     */
    private       List<StatementDef> operandList
    ;
    
    /**
     * The name of the white space non terminal.<br>
     */
    private String whiteSpaceNonTerminalName;
    
    /**
     * Is {@code true} is the statement (not include the sub statement definitions when alternative, conctatenation) define a token.<br> 
     * @return {@link #token}
     */
    public boolean isToken() {
        return token;
    }

    /**
     * Getter of {@link #isTerminal()}.<br>
     * @return if the type of statement is terminal
     */
    public boolean isTerminal() {
        return statementDefType.isTerminal();
    }
    
    public boolean isNonTerminalDefType() {
        return statementDefType.isNonTerminalDef();
    }

    public boolean isEmptyDefType() {
        return statementDefType.isEmptyDef();
    }

    /**
     * Sets the field {@link #token} to {@code true}.<br> 
     */
    public void setIsToken() {
        this.token = true;
    }
    
    /**
     * Getter of {@link #whiteSpaceNonTerminalName}.<br>
     * @return field {@link #whiteSpaceNonTerminalName}
     */
    public String getWhiteSpaceNonTerminalName() {
        return whiteSpaceNonTerminalName;
    }

    /**
     * Setter of {@link #whiteSpaceNonTerminalName}.<br>
     * @param whiteSpaceNonTerminalName the white space non terminal name to set
     */
    public void setWhiteSpaceNonTerminalName(final String whiteSpaceNonTerminalName) {
        this.whiteSpaceNonTerminalName = whiteSpaceNonTerminalName;
    }

    /**
     * Getter of {@code nonTerminalName} (for non terminal implementation exception).<br>
     * @return field {@link #nonTerminalName}
     */
    public String getNonTerminalName() {
        // Each typed getter below throws unless the node has the matching type, which prevents an
        // unused null or zero-character field from being read as real data.
        if (!EnumStatementDefType.NON_TERMINAL.equals(statementDefType)) {
            throw new UnsupportedOperationException("this is not a terminal");
        }
        return nonTerminalName;
    }

    /**
     * Getter of {@code terminalString} (for non terminal implementation exception).<br>
     * @return field {@link #terminalString}
     */
    public String getTerminalString() {
        if (!EnumStatementDefType.TERMINAL_STRING.equals(statementDefType)) {
            throw new UnsupportedOperationException("this is not a terminal string");
        }
        return terminalString;
    }

    /**
     * Getter of {@code terminalCharValue} (for non terminal implementation exception).<br>
     * @return field {@link #terminalCharValue}
     */
    public char getTerminalCharValue() {
        if (!EnumStatementDefType.TERMINAL_CHAR.equals(statementDefType)) {
            throw new UnsupportedOperationException("this is not a terminal string");
        }
        return terminalCharValue;
    }

    /**
     * Getter of {@code setOfTerminal} (for non terminal implementation exception).<br>
     * @return field {@link #setOfTerminal}
     */
    public List<StatementDef> getSetOfTerminal() {
        if (!EnumStatementDefType.TERMINAL_SET_OF_TERMINAL.equals(statementDefType)) {
            throw new UnsupportedOperationException("this is not a terminal set of terminal");
        }
        return setOfTerminal;
    }

    /**
     * Getter of {@code firstTerminalValue} (for non terminal implementation exception).<br>
     * @return field {@link #firstTerminalValue}
     */
    public char getFirstTerminalValue() {
        if (!EnumStatementDefType.TERMINAL_CHAR_RANGE.equals(statementDefType)) {
            throw new UnsupportedOperationException("this is not a terminal range");
        }
        return firstTerminalValue;
    }

    /**
     * Getter of {@code lastTerminalValue} (for non terminal implementation exception).<br>
     * @return field {@link #lastTerminalValue}
     */
    public char getLastTerminalValue() {
        if (!EnumStatementDefType.TERMINAL_CHAR_RANGE.equals(statementDefType)) {
            throw new UnsupportedOperationException("this is not a terminal range");
        }
        return lastTerminalValue;
    }

    /**
     * Getter of {@code terminalSet} (for non terminal implementation exception).<br>
     * @return field {@link #terminalSet}
     */
    public Set<Integer> getTerminalSet() {
        if (!EnumStatementDefType.TERMINAL_CHAR_SET.equals(statementDefType)) {
            throw new UnsupportedOperationException("this is not a terminal set");
        }
        return terminalSet;
    }

    /**
     * Getter of {@code operandList} (for non terminal implementation exception).<br>
     * @return field {@link #operandList}
     */
    public List<StatementDef> getOperandList() {
        if (!EnumStatementDefType.CONCAT.equals(statementDefType)
         && !EnumStatementDefType.ALTERNATIVE.equals(statementDefType)) {
            throw new UnsupportedOperationException("this is not a concat or aleternative");
        }
        return operandList;
    }

    @Override
    public void accept(final IGrammarDefVisitor visitor) throws GrammarDefNodeVisitException {
        // beginVisit returning false skips both the children and endVisit for this node. Children
        // are visited in list order, depth first.
        if (visitor.beginVisit(this)) {
            switch (statementDefType) {
            case ALTERNATIVE : case CONCAT :
                for (final StatementDef statementDef : operandList) {
                    statementDef.accept(visitor);
                }
                break;
            case TERMINAL_SET_OF_TERMINAL :
                for (final StatementDef statementDef : setOfTerminal) {
                    statementDef.accept(visitor);
                }
                break;

            default:
                break;
            }
            visitor.endVisit(this);
        }
    }
    
    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append("StatementDef ");
        result.append(statementDefType);
        result.append(", match mgr: ");result.append(matchClassName);
        result.append(", nt defined: ");result.append(nonTerminalDefinedName);
        
        switch (statementDefType) {
        case NON_TERMINAL :
            result.append(", non terminal identifier: ");result.append(nonTerminalName);
            break;
        case TERMINAL_STRING :
            result.append(", terminal string: \"");result.append(terminalString);result.append('\"');
            break;
        case TERMINAL_CHAR :
            result.append(", terminal character: ");
            // Characters outside the printable ASCII range 0x20 to 0x7E print in hexadecimal, so a
            // tab prints as "0X9" and 'A' prints as 'A'.
            if (terminalCharValue < 0x20 || terminalCharValue >= 0x7F) {
                result.append("0X");result.append(Integer.toHexString(terminalCharValue));
            }
            else {
                result.append('\'');result.append(terminalCharValue);result.append('\'');
            }
            break;
        case TERMINAL_CHAR_RANGE :
            result.append(", terminal character range: ");
            if (firstTerminalValue < 0x20 || firstTerminalValue >= 0x7F) {
                result.append("0X");result.append(Integer.toHexString(firstTerminalValue));
            }
            else {
                result.append('\'');result.append(firstTerminalValue);result.append('\'');
            }
            result.append(" - ");
            if (lastTerminalValue < 0x20 || lastTerminalValue >= 0x7F) {
                result.append("0X");result.append(Integer.toHexString(lastTerminalValue));
            }
            else {
                result.append('\'');result.append(lastTerminalValue);result.append('\'');
            }
            break;
        case TERMINAL_CHAR_SET :
            result.append(", terminal character set:");
            // Values print in TreeSet order, ascending by code point.
            for (final int characterElt : terminalSet) {
                if (characterElt < 0x20 || characterElt >= 0x7F) {
                    result.append(" 0X");result.append(Integer.toHexString(characterElt));
                }
                else {
                    result.append(" '");result.append((char) characterElt);result.append('\'');
                }
            }
            break;
        default:
            break;
        }
        return result.toString();
    }
}
