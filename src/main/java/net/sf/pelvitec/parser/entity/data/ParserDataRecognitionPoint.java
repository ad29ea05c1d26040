package net.sf.pelvitec.parser.entity.data;

import java.io.Serializable;

/**
 * A recognition point of a state, for display: the defined non terminal, the point index, the
 * right part (operand non terminal identifiers, -1 for a terminal), whether the node is a
 * concatenation (else one operand out of the right part) and whether it is inside a token.
 */
public class ParserDataRecognitionPoint implements Serializable {
    private static final long serialVersionUID = -6290787379004806869L;

    private final int definedNonTerminalIdentifier;
    private final int recognitionPointIndex;
    /**
     * Kept as given, not copied, so changes to the array by the caller show through.
     */
    private final int[] rightPart;
    private final boolean concat;
    private final boolean token;

    public ParserDataRecognitionPoint(int definedNonTerminalIdentifier, int recognitionPointIndex, int[] rightPart,
            boolean concat, boolean token) {
        this.definedNonTerminalIdentifier = definedNonTerminalIdentifier;
        // Runs from 0 to rightPart.length. The length itself puts the display dot after the last
        // symbol: for [A, B], 2 gives "A B .".
        this.recognitionPointIndex = recognitionPointIndex;
        this.rightPart = rightPart;
        this.concat = concat;
        this.token = token;
    }

    public int getDefinedNonTerminalIdentifier() {
        return definedNonTerminalIdentifier;
    }

    public int getRecognitionPointIndex() {
        return recognitionPointIndex;
    }

    public int[] getRightPart() {
        return rightPart;
    }

    public boolean isConcat() {
        return concat;
    }

    public boolean isToken() {
        return token;
    }
}
