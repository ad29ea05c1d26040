package net.sf.pelvitec.kernelgenerator.entity.grammarnode;

import java.util.Iterator;
import java.util.List;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.kernelgenerator.service.GrammarNodeVisitException;
import net.sf.pelvitec.kernelgenerator.service.grammarnode.IGrammarNodeVisitor;
import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

/**
 * A node of the grammar tree; every node is a non terminal. A recognition point is a position
 * (index) in the node: {@link #expectedNonTerminal(int)} gives the operands expected there and
 * {@link #match(int)} says whether the node is complete there. Nodes are ordered by non terminal
 * identifier.
 */
public interface IGrammarNode extends Comparable<IGrammarNode> {

    EnumNodeType getGrammarNodeType();

    int getNonTerminalIdentifier();

    /**
     * This identifier also sets the compareTo order, so assign it before sorting nodes.
     */
    void setNonTerminalIdentifier(int nonTerminalIdentifier);

    String getNonTerminalName();

    void setNonTerminalName(String nonTerminalName);

    String getMatchClassSimpleName();

    void setMatchClassSimpleName(String matchClassSimpleName);

    boolean isTerminal();

    boolean isToken();

    void setToken(boolean token);

    boolean isStringToken();

    void setStringToken(boolean stringToken);

    List<OperandGrammarNode> getOperandList();

    /**
     * Nodes without operands throw IllegalStateException here.
     */
    void setOperandList(List<OperandGrammarNode> operandList);

    /**
     * @return the operands expected at the recognition point
     */
    List<OperandGrammarNode> expectedNonTerminal(int recognitionPointIndex);

    /**
     * @return true if the node is complete at the recognition point
     */
    boolean match(int recognitionPointIndex);

    /**
     * @return the ranges of characters of a terminal node, none for another node
     */
    Iterator<TerminalCharRange> terminalValuesIterator();

    /**
     * The node calls beginVisit, then its operands if beginVisit answered true, then endVisit.
     * Terminal and reference nodes have no operands to visit.
     */
    void accept(IGrammarNodeVisitor grammarNodeVisitor) throws GrammarNodeVisitException;

    /**
     * @return the definition of the node as text
     */
    String toDefinitionString();
}
