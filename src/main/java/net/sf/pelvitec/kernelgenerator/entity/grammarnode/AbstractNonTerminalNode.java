package net.sf.pelvitec.kernelgenerator.entity.grammarnode;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

/**
 * Base of every grammar node: the non terminal identity (identifier, name, match class, token and
 * string token flags) and the node type. A node without operands answers an empty operand list and
 * no terminal values; the recognition points are defined by the subclasses. Nodes are ordered by
 * non terminal identifier.
 */
public abstract class AbstractNonTerminalNode implements IGrammarNode {

    /** the operand list of a node without operands */
    protected static final List<OperandGrammarNode> EMPTY_LIST = Collections.emptyList();

    /**
     * Fixed at construction. isTerminal and the error messages read it.
     */
    private final EnumNodeType grammarNodeType;

    /**
     * Stays 0 until set, and compareTo orders by it. Sort or compare nodes only after identifiers
     * are assigned.
     */
    private int nonTerminalIdentifier;

    /** name of the non terminal, read by the Spring beans when they register the node */
    protected String nonTerminalName;

    /** simple name of the match class, null if none */
    protected String matchClassSimpleName;

    /**
     * Both flags start false, so a node is neither token nor string token unless set.
     */
    private boolean token;

    private boolean stringToken;

    /**
     * @param grammarNodeType
     *            the type of the node
     */
    protected AbstractNonTerminalNode(final EnumNodeType grammarNodeType) {
        this.grammarNodeType = grammarNodeType;
    }

    @Override
    public EnumNodeType getGrammarNodeType() {
        return grammarNodeType;
    }

    @Override
    public int getNonTerminalIdentifier() {
        return nonTerminalIdentifier;
    }

    @Override
    public void setNonTerminalIdentifier(final int nonTerminalIdentifier) {
        this.nonTerminalIdentifier = nonTerminalIdentifier;
    }

    @Override
    public String getNonTerminalName() {
        return nonTerminalName;
    }

    @Override
    public void setNonTerminalName(final String nonTerminalName) {
        this.nonTerminalName = nonTerminalName;
    }

    @Override
    public String getMatchClassSimpleName() {
        return matchClassSimpleName;
    }

    @Override
    public void setMatchClassSimpleName(final String matchClassSimpleName) {
        this.matchClassSimpleName = matchClassSimpleName;
    }

    /**
     * @return true for a character terminal or a string: both are terminals of the grammar
     */
    @Override
    public boolean isTerminal() {
        return grammarNodeType == EnumNodeType.CHARACTER_TERMINAL || grammarNodeType == EnumNodeType.STRING_TERMINAL;
    }

    @Override
    public boolean isToken() {
        return token;
    }

    @Override
    public void setToken(final boolean token) {
        this.token = token;
    }

    @Override
    public boolean isStringToken() {
        return stringToken;
    }

    @Override
    public void setStringToken(final boolean stringToken) {
        this.stringToken = stringToken;
    }

    @Override
    public List<OperandGrammarNode> getOperandList() {
        // Shared immutable empty list: adding to it throws UnsupportedOperationException.
        return EMPTY_LIST;
    }

    /**
     * @throws IllegalStateException
     *             always: this node has no operands
     */
    @Override
    public void setOperandList(final List<OperandGrammarNode> operandList) {
        throw new IllegalStateException(grammarNodeType + " node " + nonTerminalName + " can not have operands");
    }

    @Override
    public Iterator<TerminalCharRange> terminalValuesIterator() {
        return Collections.emptyIterator();
    }

    /**
     * Nodes are ordered by non terminal identifier.
     */
    @Override
    public int compareTo(final IGrammarNode other) {
        // Integer.compare cannot overflow the way a subtraction could. Distinct nodes with the
        // same identifier compare as 0, so a sorted set keeps just one of them.
        return Integer.compare(nonTerminalIdentifier, other.getNonTerminalIdentifier());
    }

    /**
     * Reports a recognition point index that the node does not have (an internal error).
     *
     * @throws IllegalArgumentException
     *             always
     */
    protected void badRecognitionPointIndex(final int recognitionPointIndex) {
        // The message names the type and the non terminal so the failing node can be found.
        throw new IllegalArgumentException("bad recognition point index " + recognitionPointIndex + " for "
                + grammarNodeType + " node " + nonTerminalName);
    }

    /**
     * @return the name of the non terminal, as the definitions show it
     */
    protected String nonTerminalToString() {
        return nonTerminalName;
    }

    /**
     * @return " @MatchClass", or "" when the node has no match class
     */
    protected String matchClassToString() {
        return matchClassSimpleName == null ? "" : " @" + matchClassSimpleName;
    }

    /**
     * @return name, identifier, type and token flags, for example "Number(65538) ALTERNATIVE token"
     */
    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(nonTerminalName);
        stringBuilder.append('(');
        stringBuilder.append(nonTerminalIdentifier);
        stringBuilder.append(") ");
        stringBuilder.append(grammarNodeType);
        // Both flags can be set together, giving "... token string token".
        if (token) {
            stringBuilder.append(" token");
        }
        if (stringToken) {
            stringBuilder.append(" string token");
        }
        return stringBuilder.toString();
    }
}
