package net.sf.pelvitec.kernelgenerator.entity.grammarnode;

import java.util.List;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.kernelgenerator.service.GrammarNodeVisitException;
import net.sf.pelvitec.kernelgenerator.service.grammarnode.IGrammarNodeVisitor;
import net.sf.pelvitec.parser.entity.EnumNodeType;

/**
 * A node matching one character out of the ranges of {@link #terminalValuesIterator()}. Point 0
 * expects one of these characters (no operand), point 1 is the match.
 */
public abstract class AbstractTerminalNode extends AbstractNonTerminalNode {

    protected AbstractTerminalNode() {
        super(EnumNodeType.CHARACTER_TERMINAL);
    }

    /**
     * @return the characters of the node as text, without the enclosing brackets
     */
    public abstract String valueToString();

    @Override
    public List<OperandGrammarNode> expectedNonTerminal(final int recognitionPointIndex) {
        // Points 0 and 1 are the only ones; any other index throws IllegalArgumentException.
        if (recognitionPointIndex != 0 && recognitionPointIndex != 1) {
            badRecognitionPointIndex(recognitionPointIndex);
        }
        // No operand is expected at either point, because the character is read directly.
        return EMPTY_LIST;
    }

    @Override
    public boolean match(final int recognitionPointIndex) {
        if (recognitionPointIndex != 0 && recognitionPointIndex != 1) {
            badRecognitionPointIndex(recognitionPointIndex);
        }
        return recognitionPointIndex == 1;
    }

    @Override
    public void accept(final IGrammarNodeVisitor grammarNodeVisitor) throws GrammarNodeVisitException {
        // There are no operands to walk, so the visitor sees begin and end alone.
        if (grammarNodeVisitor.beginVisit(this)) {
            grammarNodeVisitor.endVisit(this);
        }
    }

    /**
     * @return the character as written in a grammar between quotes: printable ASCII as is (quote and
     *         backslash escaped), \n \t \r, others as \\uXXXX
     */
    protected String characterValueToString(final int characterValue) {
        final String string;
        switch (characterValue) {
            case '\n':
                string = "\\n";
                break;
            case '\t':
                string = "\\t";
                break;
            case '\r':
                string = "\\r";
                break;
            case '\'':
            case '\\':
                // The cast turns the int back into a char, so a quote gives \' and a backslash
                // gives \\.
                string = "\\" + (char) characterValue;
                break;
            default:
                if (characterValue >= ' ' && characterValue < 127) {
                    string = String.valueOf((char) characterValue);
                } else {
                    string = String.format("\\u%04x", characterValue);
                }
                break;
        }
        return string;
    }
}
