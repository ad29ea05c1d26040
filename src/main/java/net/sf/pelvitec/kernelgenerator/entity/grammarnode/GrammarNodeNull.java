package net.sf.pelvitec.kernelgenerator.entity.grammarnode;

import java.util.List;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.kernelgenerator.service.GrammarNodeVisitException;
import net.sf.pelvitec.kernelgenerator.service.grammarnode.IGrammarNodeVisitor;
import net.sf.pelvitec.parser.entity.EnumNodeType;

/**
 * Stands for a reference to another non terminal until the grammar tree factory links the tree
 * and replaces it; it has no recognition point and never reaches the tables.
 */
public class GrammarNodeNull extends AbstractNonTerminalNode {

    /**
     * The name of the target is all this node holds to link it. The error message and the
     * definition text also show it.
     */
    private final String sonNonTerminalName;

    /**
     * @param sonNonTerminalName
     *            name of the referenced non terminal
     */
    public GrammarNodeNull(final String sonNonTerminalName) {
        super(EnumNodeType.NULL);
        this.sonNonTerminalName = sonNonTerminalName;
    }

    public String getSonNonTerminalName() {
        return sonNonTerminalName;
    }

    /**
     * @throws IllegalStateException
     *             always: the reference was not linked
     */
    @Override
    public List<OperandGrammarNode> expectedNonTerminal(final int recognitionPointIndex) {
        // Reaching a recognition point means the tree was built without linking. Failing here
        // keeps tables from being computed on a placeholder.
        throw notLinked();
    }

    /**
     * @throws IllegalStateException
     *             always: the reference was not linked
     */
    @Override
    public boolean match(final int recognitionPointIndex) {
        throw notLinked();
    }

    /**
     * Returned rather than thrown, so callers write "throw notLinked()" and need no dummy return
     * value.
     */
    private IllegalStateException notLinked() {
        return new IllegalStateException("reference " + nonTerminalName + " to " + sonNonTerminalName + " is not linked");
    }

    @Override
    public void accept(final IGrammarNodeVisitor grammarNodeVisitor) throws GrammarNodeVisitException {
        if (grammarNodeVisitor.beginVisit(this)) {
            grammarNodeVisitor.endVisit(this);
        }
    }

    @Override
    public String toDefinitionString() {
        // The reference shows like a one-operand definition, for example "A : B @M".
        return nonTerminalToString() + " : " + sonNonTerminalName + matchClassToString();
    }

    @Override
    public String toString() {
        return super.toString() + " : " + sonNonTerminalName + matchClassToString();
    }
}
