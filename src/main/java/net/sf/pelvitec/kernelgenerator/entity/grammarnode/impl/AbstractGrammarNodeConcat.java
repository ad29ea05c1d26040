/*
 * Tells, for a concatenation node, which operand each recognition point expects and whether the
 * node is complete there. Both methods accept exactly the points 0 to n, where n is the number of
 * operands, and report any other index through badRecognitionPointIndex.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import java.util.Collections;
import java.util.List;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.AbstractMularyGrammarNode;
import net.sf.pelvitec.parser.entity.EnumNodeType;

/**
 * Concatenation of operands: with n operands, point i &lt; n expects operand i and point n is the
 * match (so a concatenation of no operand matches at 0).
 */
public abstract class AbstractGrammarNodeConcat extends AbstractMularyGrammarNode {

    protected AbstractGrammarNodeConcat(final EnumNodeType grammarNodeType) {
        super(grammarNodeType);
    }

    @Override
    public List<OperandGrammarNode> expectedNonTerminal(final int recognitionPointIndex) {
        final int size = operandList.size();
        final List<OperandGrammarNode> expectedNonTerminal;
        // With three operands, point 1 yields a one-element list holding operand 1. Point 3 falls
        // through to the empty list, and point 4 or -1 is reported as bad.
        if (recognitionPointIndex >= 0 && recognitionPointIndex < size) {
            expectedNonTerminal = Collections.singletonList(operandList.get(recognitionPointIndex));
        } else {
            if (recognitionPointIndex != size) {
                badRecognitionPointIndex(recognitionPointIndex);
            }
            expectedNonTerminal = EMPTY_LIST;
        }
        return expectedNonTerminal;
    }

    @Override
    public boolean match(final int recognitionPointIndex) {
        final int size = operandList.size();
        // This is the same valid range as in expectedNonTerminal, so the two methods agree on
        // which points exist.
        if (recognitionPointIndex < 0 || recognitionPointIndex > size) {
            badRecognitionPointIndex(recognitionPointIndex);
        }
        return recognitionPointIndex == size;
    }

    @Override
    protected String operandSeparator() {
        return " ";
    }
}
