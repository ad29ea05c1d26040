/*
 * Grammar node for an alternative that consumes no input. It has a single recognition point, index
 * 0, and there it already matches and expects no further non-terminal. A visitor sees it as a
 * leaf: beginVisit, then endVisit, with no children in between.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import java.util.List;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.AbstractNonTerminalNode;
import net.sf.pelvitec.kernelgenerator.service.GrammarNodeVisitException;
import net.sf.pelvitec.kernelgenerator.service.grammarnode.IGrammarNodeVisitor;
import net.sf.pelvitec.parser.entity.EnumNodeType;

/**
 * Used to define a rule alternative that parse empty input.
 */

public class GrammarNodeEmpty extends AbstractNonTerminalNode {

    public GrammarNodeEmpty() {
        super(EnumNodeType.EMPTY);
    }

    //**********************************************************************************************
    // GrammarNode

    @Override
    public List<OperandGrammarNode> expectedNonTerminal(int recognitionPointIndex) {
        // Only index 0 exists for an empty node. It returns the inherited EMPTY_LIST because
        // nothing remains to be recognised; any other index goes to badRecognitionPointIndex, and
        // if that returns, the result is null.
        final List<OperandGrammarNode> expectedNonTerminal;

        if (recognitionPointIndex == 0) {
            expectedNonTerminal = EMPTY_LIST;
        } else { // internal error - i.e. incorrect implementation
            badRecognitionPointIndex(recognitionPointIndex);
            expectedNonTerminal = null;
        }

        return expectedNonTerminal;
    }

    @Override
    public boolean match(int recognitionPointIndex) {
        final boolean match;

        // Index 0 reports a match straight away, since empty input needs nothing consumed; any
        // other index is reported through badRecognitionPointIndex and yields false.
        if (recognitionPointIndex == 0) {
            match = true;
        } else { // internal error - i.e. incorrect implementation
            badRecognitionPointIndex(recognitionPointIndex);
            match = false;
        }

        return match;
    }

    @Override
    public void accept(IGrammarNodeVisitor grammarNodeVisitor)
            throws GrammarNodeVisitException {
        // endVisit runs only when beginVisit returns true, so a visitor can refuse the node; there
        // are no children to traverse in between.
        if (grammarNodeVisitor.beginVisit(this)) {
            grammarNodeVisitor.endVisit(this);
        }
    }

    //**********************************************************************************************
    // Object

    @Override
    public String toDefinitionString() {
        // Definition form: the non-terminal text, then " :" with nothing after it, then the match
        // class text. An empty body marks the empty alternative.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(nonTerminalToString());
        stringBuilder.append(" :");
        stringBuilder.append(matchClassToString());

        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(super.toString());
        stringBuilder.append(" :");
        stringBuilder.append(matchClassToString());

        return stringBuilder.toString();
    }

}
