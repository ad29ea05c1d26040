package net.sf.pelvitec.parser.entity.parsenode;

import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;

/**
 * A node of the parse tree.
 */
public interface IParseNode {

    /**
     * @return the data of this node, a NullParseNodeData when no match manager set any
     */
    IParseNodeData getUniqData();

    /**
     * Replaces the data of the node.
     */
    void setData(IParseNodeData data);

    /**
     * Lines and columns count from 1 in AbstractParseNode.
     */
    int getBeginLineNumber();

    int getBeginColumnNumber();

    int getEndLineNumber();

    int getEndColumnNumber();

    /**
     * @return the children of this node, in input order; empty for a terminal node
     */
    IParseNode[] getChildren();
}
