package net.sf.pelvitec.kernelgenerator.entity.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

/**
 * Splits overlapping character ranges, each owned by an element, into disjoint ranges, each with
 * the set of elements whose ranges cover it. For example 'a'-'z' owned by A and 'e' owned by B give
 * 'a'-'d' {A}, 'e' {A, B}, 'f'-'z' {A}. Adjacent ranges with the same set are joined.
 */
public final class TerminalCharRangeSplitter {

    private TerminalCharRangeSplitter() {
    }

    /**
     * @param rangesByElement
     *            the ranges of each element
     * @return the disjoint ranges, in order, with their elements
     */
    public static <T extends Comparable<? super T>> Map<TerminalCharRange, Set<T>> split(
            final Map<T, ? extends Collection<TerminalCharRange>> rangesByElement) {
        // Each range adds its first value and the value after its last, so no boundary ever falls
        // inside a piece. 'a'-'z' (97-122) with 'e' (101) gives 97, 101, 102, 123.
        final SortedSet<Integer> boundarySet = new TreeSet<>();
        for (final Collection<TerminalCharRange> ranges : rangesByElement.values()) {
            for (final TerminalCharRange range : ranges) {
                boundarySet.add(range.getFirstValue());
                boundarySet.add(range.getLastValue() + 1);
            }
        }

        final Map<TerminalCharRange, Set<T>> result = new TreeMap<>();
        final List<Integer> boundaryList = new ArrayList<>(boundarySet);
        int pendingFirst = -1;
        int pendingLast = -1;
        Set<T> pendingSet = null;
        // Each piece runs from one boundary to the next boundary minus one, here 97-100, 101-101
        // and 102-122. Empty input gives no boundary and an empty map.
        for (int index = 0; index + 1 < boundaryList.size(); ++index) {
            final int first = boundaryList.get(index);
            final int last = boundaryList.get(index + 1) - 1;
            final Set<T> set = new TreeSet<>();
            for (final Entry<T, ? extends Collection<TerminalCharRange>> entry : rangesByElement.entrySet()) {
                for (final TerminalCharRange range : entry.getValue()) {
                    // The first value stands for the whole piece. The break adds an element once
                    // even when several of its ranges cover the piece.
                    if (range.contains(first)) {
                        set.add(entry.getKey());
                        break;
                    }
                }
            }
            if (pendingSet != null && pendingLast + 1 == first && pendingSet.equals(set)) {
                pendingLast = last;
            } else {
                if (pendingSet != null) {
                    result.put(new TerminalCharRange(pendingFirst, pendingLast), pendingSet);
                }
                // A piece no element covers is not stored and ends the pending range, so a gap is
                // never joined over.
                pendingSet = set.isEmpty() ? null : set;
                pendingFirst = first;
                pendingLast = last;
            }
        }
        if (pendingSet != null) {
            result.put(new TerminalCharRange(pendingFirst, pendingLast), pendingSet);
        }
        return result;
    }
}
