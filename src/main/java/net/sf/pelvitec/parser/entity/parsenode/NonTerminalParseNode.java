package net.sf.pelvitec.parser.entity.parsenode;

import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.ParseSession;

/**
 * A parse node made by a reduction: the father of the nodes popped.
 */
public class NonTerminalParseNode extends AbstractParseNode {

    private final IParseNode[] children;
    private final int[] notWhiteIndexes;

    /**
     * @param children
     *            the children, in input order
     * @param notWhiteIndexes
     *            the indexes of the children that are not white space
     */
    public NonTerminalParseNode(EnumNodeType nodeType, int grammarSymbolIdentifier, ParseSession parseSession,
            int parseStackId, IParseNode[] children, int[] notWhiteIndexes) {
        super(nodeType, grammarSymbolIdentifier, parseSession, parseStackId);
        // Both arrays are kept as given, not copied.
        this.children = children;
        // Each value is an index into children, so it runs from 0 to children.length - 1.
        this.notWhiteIndexes = notWhiteIndexes;
    }

    @Override
    public IParseNode[] getChildren() {
        return children;
    }

    public int[] getNotWhiteIndexes() {
        return notWhiteIndexes;
    }
}
