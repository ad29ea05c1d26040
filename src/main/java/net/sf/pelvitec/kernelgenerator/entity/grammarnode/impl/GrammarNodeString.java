package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import java.util.ArrayList;

import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.kernelgenerator.service.GrammarNodeFactory;
import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

/**
 * Used to replace "string" by a concatenation of terminal character value.
 */

public class GrammarNodeString extends AbstractGrammarNodeConcat {

    private static final GrammarNodeFactory grammarNodeFactory = GrammarNodeFactory.getInstance(); // factory instance

    private String stringValue; // string value

    /**
     * Constructor.
     */
    public GrammarNodeString() {
        super(EnumNodeType.STRING_TERMINAL);
    }

    /**
     * nonTerminalName must already be set, because it prefixes every operand name. A null string
     * throws NullPointerException at toCharArray.
     */
    public void setStringValue(String stringValue, NonTerminalMap nonTerminalMap) throws GeneratorException {
        this.stringValue = stringValue;

        // generate concatenation of terminal character list

        char[] charArray = stringValue.toCharArray();

        // One terminal operand per character; an empty string leaves an empty operand list.
        operandList = new ArrayList<>(charArray.length);

        int indexConcat = 0;
        for (char terminalValue : charArray) {
            final String operandTerminalName;

            // printable characters are used as is in the name, others as hexadecimal value
            if ((terminalValue > ' ') && (terminalValue < '\u007f')) {
                // The position keeps names distinct when a character repeats. For example, name
                // "kw" and value "if" give "kw_0_i" and "kw_1_f".
                operandTerminalName = nonTerminalName + "_" + (indexConcat) + "_" + terminalValue;
            } else {
                // A space at position 0 gives "kw_0_0X20", since Integer.toString(32, 16) is "20".
                operandTerminalName = nonTerminalName + "_" + (indexConcat) + "_"
                        + "0X" + Integer.toString(terminalValue, 16);
            }

            OperandGrammarNode operandGrammarNode = grammarNodeFactory.newGrammarNodeTerminalChar(nonTerminalMap, operandTerminalName, null, terminalValue);
            operandList.add(operandGrammarNode);

            indexConcat++;
        }
    }

}
