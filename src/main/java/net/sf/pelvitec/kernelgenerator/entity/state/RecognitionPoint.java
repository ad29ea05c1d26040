package net.sf.pelvitec.kernelgenerator.entity.state;

import java.util.List;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.data.ParserDataRecognitionPoint;

/**
 * A recognition point (an item): a grammar node and a position in it. It also carries the node's
 * token flag (from the non terminal map) and whether the node is inside a token, which choose the
 * table the point goes to. Identity and order: node identifier, then index.
 */
public class RecognitionPoint implements Comparable<RecognitionPoint> {

    private final IGrammarNode grammarNode;

    private final int recognitionPointIndex;

    private final boolean tokenGrammarNode;

    private final boolean insideToken;

    /**
     * @param grammarNode
     *            the node
     * @param recognitionPointIndex
     *            the position in the node
     * @param tokenGrammarNode
     *            the node is a token
     * @param insideToken
     *            the node is a token or is reached from a token's operands
     */
    public RecognitionPoint(final IGrammarNode grammarNode, final int recognitionPointIndex,
            final boolean tokenGrammarNode, final boolean insideToken) {
        this.grammarNode = grammarNode;
        this.recognitionPointIndex = recognitionPointIndex;
        this.tokenGrammarNode = tokenGrammarNode;
        this.insideToken = insideToken;
    }

    public IGrammarNode getGrammarNode() {
        return grammarNode;
    }

    public int getNonTerminalIdentifier() {
        return grammarNode.getNonTerminalIdentifier();
    }

    public int getRecognitionPointIndex() {
        return recognitionPointIndex;
    }

    /**
     * @return the ordinal of the node's {@link EnumNodeType}
     */
    public int getNodeType() {
        // The ordinal follows declaration order, so reordering EnumNodeType constants changes
        // these values.
        return grammarNode.getGrammarNodeType().ordinal();
    }

    public boolean isTokenGrammarNode() {
        return tokenGrammarNode;
    }

    public boolean isInsideToken() {
        return insideToken;
    }

    /**
     * @return true if the node is complete at this point
     */
    public boolean match() {
        return grammarNode.match(recognitionPointIndex);
    }

    /**
     * @return true if the point expects a character (point 0 of a character terminal)
     */
    public boolean expectsTerminal() {
        // A string terminal is a concatenation, so it expects its character operands instead and
        // never answers true here.
        return grammarNode.getGrammarNodeType() == EnumNodeType.CHARACTER_TERMINAL && recognitionPointIndex == 0;
    }

    /**
     * @return the operands expected at this point
     */
    public List<OperandGrammarNode> expectedNonTerminal() {
        return grammarNode.expectedNonTerminal(recognitionPointIndex);
    }

    /**
     * @return the next point of the same node
     */
    public RecognitionPoint advance() {
        // A new point, leaving this one unchanged. There is no bound check: advancing past the
        // match point makes the next match or expectedNonTerminal call throw.
        return new RecognitionPoint(grammarNode, recognitionPointIndex + 1, tokenGrammarNode, insideToken);
    }

    /**
     * @return the point as stored in parser data: the right part lists the operand identifiers (-1
     *         for the character of a terminal node); it is no concatenation for an alternative;
     *         the token flag tells a point inside a token
     */
    public ParserDataRecognitionPoint computeParserDataRecognitionPoint() {
        final int[] rightPart;
        if (grammarNode.getGrammarNodeType() == EnumNodeType.CHARACTER_TERMINAL) {
            // A terminal has no operand, so -1 stands for the character read.
            rightPart = new int[] { -1 };
        } else {
            final List<OperandGrammarNode> operandList = grammarNode.getOperandList();
            rightPart = new int[operandList.size()];
            int index = 0;
            for (final OperandGrammarNode operand : operandList) {
                rightPart[index++] = operand.getGrammarNode().getNonTerminalIdentifier();
            }
        }
        // Every type except alternative counts as a concatenation, including a string terminal.
        final boolean concat = grammarNode.getGrammarNodeType() != EnumNodeType.ALTERNATIVE;
        return new ParserDataRecognitionPoint(getNonTerminalIdentifier(), recognitionPointIndex, rightPart, concat,
                insideToken);
    }

    @Override
    public int compareTo(final RecognitionPoint other) {
        // The token flags are left out, so two points that differ only in those flags are equal.
        int result = Integer.compare(getNonTerminalIdentifier(), other.getNonTerminalIdentifier());
        if (result == 0) {
            result = Integer.compare(recognitionPointIndex, other.recognitionPointIndex);
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // A null or foreign object fails instanceof and is not equal.
        return obj instanceof RecognitionPoint && compareTo((RecognitionPoint) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as compareTo, keeping hashCode consistent with equals.
        // Identifier 3 and index 2 give 3 * 31 + 2 = 95.
        return getNonTerminalIdentifier() * 31 + recognitionPointIndex;
    }

    /**
     * @return the node name and the point, for example "Sum 2" ([Sum 2] inside a token)
     */
    @Override
    public String toString() {
        final String string = grammarNode.getNonTerminalName() + " " + recognitionPointIndex;
        return insideToken ? "[" + string + "]" : string;
    }
}
