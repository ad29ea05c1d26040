package net.sf.pelvitec.kernelgenerator.entity.grammarnode;

import java.util.ArrayList;
import java.util.List;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.kernelgenerator.service.GrammarNodeVisitException;
import net.sf.pelvitec.kernelgenerator.service.grammarnode.IGrammarNodeVisitor;
import net.sf.pelvitec.parser.entity.EnumNodeType;

/**
 * A node made of operands (concatenation or alternative). The visit walks the operands in order.
 */
public abstract class AbstractMularyGrammarNode extends AbstractNonTerminalNode {

    /** the operands, in order */
    protected List<OperandGrammarNode> operandList = new ArrayList<>();

    protected AbstractMularyGrammarNode(final EnumNodeType grammarNodeType) {
        super(grammarNodeType);
    }

    @Override
    public List<OperandGrammarNode> getOperandList() {
        return operandList;
    }

    @Override
    public void setOperandList(final List<OperandGrammarNode> operandList) {
        // The caller's list becomes the node's own, so later changes to it show here.
        this.operandList = operandList;
    }

    @Override
    public void accept(final IGrammarNodeVisitor grammarNodeVisitor) throws GrammarNodeVisitException {
        // A false beginVisit prunes this node: its operands and its endVisit are both skipped.
        if (grammarNodeVisitor.beginVisit(this)) {
            for (final OperandGrammarNode operand : operandList) {
                // Operands are walked depth first and nothing here tracks visited nodes. Any cycle
                // must be stopped by beginVisit.
                operand.getGrammarNode().accept(grammarNodeVisitor);
            }
            grammarNodeVisitor.endVisit(this);
        }
    }

    /**
     * @return the separator written between two operands in the definition
     */
    protected abstract String operandSeparator();

    /**
     * @return the operands as text, for example "A WS* B" (* marks a white-space operand)
     */
    protected String operandsToString() {
        final StringBuilder stringBuilder = new StringBuilder();
        String separator = "";
        for (final OperandGrammarNode operand : operandList) {
            stringBuilder.append(separator);
            stringBuilder.append(operand);
            // The separator is set after the first operand, so none comes before it. With " | ",
            // operands A and B give "A | B", and no operand gives "".
            separator = operandSeparator();
        }
        return stringBuilder.toString();
    }

    @Override
    public String toDefinitionString() {
        return nonTerminalToString() + " : " + operandsToString() + matchClassToString();
    }

    @Override
    public String toString() {
        return super.toString() + " : " + operandsToString() + matchClassToString();
    }
}
