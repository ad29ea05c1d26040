package net.sf.pelvitec.parser.entity.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The gotos by non terminal that lead to one state: pairs (from state, non terminal identifier).
 */
public class FromNonTerminalEntry {

    private final List<Pair<Integer, Integer>> list = new ArrayList<Pair<Integer, Integer>>();

    /**
     * @param fromStateIdentifier
     *            the state having the goto
     * @param nonTerminalIdentifier
     *            the non terminal of the goto
     */
    public void addFrom(int fromStateIdentifier, int nonTerminalIdentifier) {
        // Duplicate pairs are kept and the order of addition is preserved; getList hands out this
        // same list, so changes by a caller show through.
        list.add(new Pair<Integer, Integer>(fromStateIdentifier, nonTerminalIdentifier));
    }

    public List<Pair<Integer, Integer>> getList() {
        return list;
    }
}
