package net.sf.pelvitec.parser.entity.data;

import java.io.Serializable;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Goto by terminal of one state: disjoint ranges of characters, each with the state to go to.
 */
public class GotoByTerminalEntry implements Serializable {
    private static final long serialVersionUID = 3519327502764834151L;

    private final TreeMap<TerminalCharRange, Integer> gotoByLongRangeMap = new TreeMap<TerminalCharRange, Integer>();

    /**
     * Adds a goto; the ranges of one entry are disjoint.
     *
     * @param terminalCharRange
     *            the range of characters
     * @param toStateIdentifier
     *            the state to go to
     */
    public void addGoto(TerminalCharRange terminalCharRange, int toStateIdentifier) {
        // An equal range already present has its state replaced.
        gotoByLongRangeMap.put(terminalCharRange, toStateIdentifier);
    }

    /**
     * @return the gotos ordered by range
     */
    public Map<TerminalCharRange, Integer> getGotoByLongRangeMap() {
        return gotoByLongRangeMap;
    }

    /**
     * @param value
     *            a character value
     * @return the state to go to on this character, -1 if none
     */
    public int toState(int value) {
        // The search key starts at value and ends at Integer.MAX_VALUE, so the floor entry is the
        // last range sorting at or before it; with disjoint ranges ordered by start, only that
        // range can hold value.
        final Entry<TerminalCharRange, Integer> entry = gotoByLongRangeMap.floorEntry(new TerminalCharRange(value,
                Integer.MAX_VALUE));
        // The floor range may end before value: with ranges a-c and x-z, the value f floors to
        // a-c, which does not contain it, so the result is -1.
        return entry != null && entry.getKey().contains(value) ? entry.getValue() : -1;
    }

    /**
     * @return one line a goto: range, then the state to go to
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        for (Entry<TerminalCharRange, Integer> entry : gotoByLongRangeMap.entrySet()) {
            builder.append(entry.getKey()).append(" goto ").append(entry.getValue()).append('\n');
        }
        return builder.toString();
    }
}
