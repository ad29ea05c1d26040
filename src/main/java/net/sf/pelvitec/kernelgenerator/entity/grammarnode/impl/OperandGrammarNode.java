package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;

/**
 * An operand of a concatenation or an alternative: the operand node and whether the parse node it
 * yields is white space. Also a Spring inner bean (properties grammarNode and whiteSpace).
 */
public class OperandGrammarNode {

    private IGrammarNode grammarNode;

    /**
     * Defaults to false, so an operand is not white space unless set.
     */
    private boolean whiteSpace;

    public IGrammarNode getGrammarNode() {
        return grammarNode;
    }

    public void setGrammarNode(final IGrammarNode grammarNode) {
        this.grammarNode = grammarNode;
    }

    public boolean isWhiteSpace() {
        return whiteSpace;
    }

    public void setWhiteSpace(final boolean whiteSpace) {
        this.whiteSpace = whiteSpace;
    }

    /**
     * @return the operand's non terminal name, followed by * for white space
     */
    @Override
    public String toString() {
        // The node can still be unset while the tree is built. "?" keeps toString from throwing.
        final String name = grammarNode == null ? "?" : grammarNode.getNonTerminalName();
        return whiteSpace ? name + "*" : name;
    }
}
