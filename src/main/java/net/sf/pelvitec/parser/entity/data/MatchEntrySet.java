package net.sf.pelvitec.parser.entity.data;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

/**
 * The reductions of one state, in the token or in the non-token table.
 */
public class MatchEntrySet implements Serializable {
    private static final long serialVersionUID = 8914418417063916361L;

    private final boolean token;
    /**
     * The TreeSet drops a reduction equal to one already held and iterates in MatchEntry order.
     */
    private final Set<MatchEntry> nonTerminalMatchSet = new TreeSet<MatchEntry>();

    /**
     * @param token
     *            true for the set of the token table
     */
    public MatchEntrySet(boolean token) {
        this.token = token;
    }

    /**
     * Adds a reduction.
     *
     * @param nonTerminalIdentifier
     *            the matched non terminal
     * @param length
     *            the number of children
     * @param nodeType
     *            the EnumNodeType ordinal of the matched node
     * @param tokenNode
     *            true if the matched node is a token
     */
    public void addMatch(int nonTerminalIdentifier, int length, int nodeType, boolean tokenNode) {
        nonTerminalMatchSet.add(new MatchEntry(nonTerminalIdentifier, length, nodeType, tokenNode));
    }

    public Set<MatchEntry> getNonTerminalMatchSet() {
        return nonTerminalMatchSet;
    }

    /**
     * @return true if the set holds a reduction
     */
    public boolean match() {
        // False means this state has no reduction in this table.
        return !nonTerminalMatchSet.isEmpty();
    }

    /**
     * @return true for the set of the token table
     */
    public boolean isToken() {
        return token;
    }
}
