/*
 * Base of the parse nodes without children: subclasses pass only the node type and identifiers up,
 * and getChildren here answers one shared empty array.
 */
package net.sf.pelvitec.parser.entity.parsenode;

import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.ParseSession;

/**
 * A parse node without children: a character or a string token.
 */
public abstract class AbstractTerminalParseNode extends AbstractParseNode {

    /**
     * Shared by every instance, so asking for children allocates nothing and never gives null.
     */
    private static final IParseNode[] NO_CHILDREN = new IParseNode[0];

    protected AbstractTerminalParseNode(EnumNodeType nodeType, int grammarSymbolIdentifier, ParseSession parseSession,
            int parseStackId) {
        super(nodeType, grammarSymbolIdentifier, parseSession, parseStackId);
    }

    @Override
    public IParseNode[] getChildren() {
        return NO_CHILDREN;
    }
}
