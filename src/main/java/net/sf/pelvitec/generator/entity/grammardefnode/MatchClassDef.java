package net.sf.pelvitec.generator.entity.grammardefnode;

import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;

/**
 * Parse node data of a match class reference ("@Name"), or of its absence (null name).
 */
public final class MatchClassDef implements IParseNodeData {

    private final String matchClassName;

    /**
     * No match class.
     */
    public MatchClassDef() {
        // A null name stands for no match class; getMatchClassName returns null and toString shows
        // "MatchClassDef null".
        this.matchClassName = null;
    }

    /**
     * @param matchClassName
     *            simple name of the match class
     */
    public MatchClassDef(String matchClassName) {
        this.matchClassName = matchClassName;
    }

    /**
     * @return the simple name of the match class, null if none
     */
    public String getMatchClassName() {
        return matchClassName;
    }

    @Override
    public String toString() {
        return "MatchClassDef " + matchClassName;
    }
}
