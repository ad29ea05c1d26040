/*
 * Holds one reduction as four immutable values whose natural order and equality both compare all
 * four fields, so entries sort and deduplicate the same way in tree-based and hash-based
 * collections.
 */
package net.sf.pelvitec.parser.entity.data;

import java.io.Serializable;

/**
 * A reduction of a state: the matched non terminal, the number of children to pop, the node type
 * (an EnumNodeType ordinal) and whether the matched node is a token.
 */
public class MatchEntry implements Serializable, Comparable<MatchEntry> {
    private static final long serialVersionUID = -1215740553371911347L;

    private final int matchedNonTerminalIdentifier;
    private final int length;
    private final int nodeType;
    private final boolean token;

    public MatchEntry(int matchedNonTerminalIdentifier, int length, int nodeType, boolean token) {
        this.matchedNonTerminalIdentifier = matchedNonTerminalIdentifier;
        this.length = length;
        this.nodeType = nodeType;
        this.token = token;
    }

    public int getMatchedNonTerminalIdentifier() {
        return matchedNonTerminalIdentifier;
    }

    public int getLength() {
        return length;
    }

    public int getNodeType() {
        return nodeType;
    }

    public boolean isToken() {
        return token;
    }

    @Override
    public int compareTo(MatchEntry other) {
        // Orders by matched non terminal first, then length, node type and finally token, with
        // false before true.
        int result = Integer.compare(matchedNonTerminalIdentifier, other.matchedNonTerminalIdentifier);
        if (result == 0) {
            result = Integer.compare(length, other.length);
        }
        if (result == 0) {
            result = Integer.compare(nodeType, other.nodeType);
        }
        if (result == 0) {
            result = Boolean.compare(token, other.token);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is defined through compareTo, so it always agrees with the ordering.
        return obj instanceof MatchEntry && compareTo((MatchEntry) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Mixes every compared field, so equal entries share a hash; for example identifier 3,
        // length 2, type 1, token true gives (3*31+2)*31+1*2+1 = 2948.
        return (matchedNonTerminalIdentifier * 31 + length) * 31 + nodeType * 2 + (token ? 1 : 0);
    }

    @Override
    public String toString() {
        // The " token" suffix appears only for token entries.
        return matchedNonTerminalIdentifier + " length " + length + " type " + nodeType + (token ? " token" : "");
    }
}
