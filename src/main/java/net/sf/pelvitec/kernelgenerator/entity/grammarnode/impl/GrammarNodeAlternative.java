/*
 * Tells, for an alternative node, which operands are expected and when the node is complete.
 * Whatever the number of operands, it has only points 0 and 1, because recognizing any single
 * operand completes the node.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import java.util.List;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.AbstractMularyGrammarNode;
import net.sf.pelvitec.parser.entity.EnumNodeType;

/**
 * One operand out of several: point 0 expects every operand, point 1 is the match.
 */
public class GrammarNodeAlternative extends AbstractMularyGrammarNode {

    public GrammarNodeAlternative() {
        super(EnumNodeType.ALTERNATIVE);
    }

    @Override
    public List<OperandGrammarNode> expectedNonTerminal(final int recognitionPointIndex) {
        final List<OperandGrammarNode> expectedNonTerminal;
        if (recognitionPointIndex == 0) {
            // The node's own operand list is returned, not a copy, so a change made by the caller
            // would alter the node.
            expectedNonTerminal = operandList;
        } else {
            if (recognitionPointIndex != 1) {
                badRecognitionPointIndex(recognitionPointIndex);
            }
            expectedNonTerminal = EMPTY_LIST;
        }
        return expectedNonTerminal;
    }

    @Override
    public boolean match(final int recognitionPointIndex) {
        if (recognitionPointIndex != 0 && recognitionPointIndex != 1) {
            badRecognitionPointIndex(recognitionPointIndex);
        }
        return recognitionPointIndex == 1;
    }

    @Override
    protected String operandSeparator() {
        return " | ";
    }
}
