package net.sf.pelvitec.parser.entity.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The gotos by terminal that lead to one state: pairs (from state, character range).
 */
public class FromTerminalEntry {

    private final List<Pair<Integer, TerminalCharRange>> list = new ArrayList<Pair<Integer, TerminalCharRange>>();

    /**
     * @param fromStateIdentifier
     *            the state having the goto
     * @param terminalCharRange
     *            the range of the goto
     */
    public void addFrom(int fromStateIdentifier, TerminalCharRange terminalCharRange) {
        // Duplicate pairs are kept and the order of addition is preserved; getList hands out this
        // same list, so changes by a caller show through.
        list.add(new Pair<Integer, TerminalCharRange>(fromStateIdentifier, terminalCharRange));
    }

    public List<Pair<Integer, TerminalCharRange>> getList() {
        return list;
    }
}
