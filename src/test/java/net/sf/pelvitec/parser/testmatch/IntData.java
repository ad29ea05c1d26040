/*
 * Holds the integer that the match classes of the test grammars attach to parse nodes, and gives
 * the input characters under a node, which the number and include matches read. Its toString gives
 * the "value N" text that the parse tests look for in the output.
 */
package net.sf.pelvitec.parser.testmatch;

import net.sf.pelvitec.parser.entity.parsenode.CharacterParseNode;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;

/**
 * Data of the test grammars: an integer value.
 */
public class IntData implements IParseNodeData {

    private final int value;

    public IntData(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the characters of the subtree of the node
     */
    static String text(IParseNode parseNode) {
        // A character leaf gives its single character; any other node gives its children's text
        // joined in order, so a node with no children gives an empty string.
        if (parseNode instanceof CharacterParseNode) {
            return String.valueOf((char) ((CharacterParseNode) parseNode).getTerminalValue());
        }
        final StringBuilder builder = new StringBuilder();
        for (IParseNode child : parseNode.getChildren()) {
            builder.append(text(child));
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        // This is the text the parse tests check, such as "value 19".
        return "value " + value;
    }
}
