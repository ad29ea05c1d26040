/*
 * Models one state of the lexer DFA, whose identity is the sorted set of lex states it stands for,
 * plus its gotos by disjoint character range. The identifier stays -1 until DfaStateMap.addState
 * sets it from the map's size. DfaStateMap also keys its lookup of equal states on this lex state
 * set. nfaGotoByTerminalIterator merges the terminal gotos of all member lex states into disjoint
 * ranges, each paired with the set of lex states it reaches.
 */
package net.sf.pelvitec.kernelgenerator.entity.state.dfa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.pelvitec.kernelgenerator.entity.state.IState;
import net.sf.pelvitec.kernelgenerator.entity.state.TerminalCharRangeSplitter;
import net.sf.pelvitec.kernelgenerator.entity.state.lex.LexState;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

/**
 * A state of the lexer DFA: a set of lex states (its identity) and its gotos by terminal.
 */
public class DfaState implements IState {

    private int stateIdentifier = -1;

    /**
     * Sorted by lex state identifier through LexState.compareTo, so iterating it yields the
     * ascending identifier list that DfaStateMap uses as the key for finding an equal state.
     */
    private final SortedSet<LexState> lexStateSet = new TreeSet<>();

    /**
     * TreeMap keyed by range: put replaces the target of an equal range, and iteration follows the
     * range order that LexerDataGenerator copies into its table.
     */
    private final Map<TerminalCharRange, DfaState> gotoByTerminalMap = new TreeMap<>();

    @Override
    public int getStateIdentifier() {
        return stateIdentifier;
    }

    void setStateIdentifier(final int stateIdentifier) {
        this.stateIdentifier = stateIdentifier;
    }

    public void addLexState(final Set<LexState> lexStateSet) {
        // Repeated lex states are ignored by the set; all of them must be added before
        // DfaStateMap.addState, which reads this set once to build its key.
        this.lexStateSet.addAll(lexStateSet);
    }

    public Set<LexState> getLexStateSet() {
        return lexStateSet;
    }

    public void addGotoByTerminal(final TerminalCharRange terminalCharRange, final DfaState dfaState) {
        gotoByTerminalMap.put(terminalCharRange, dfaState);
    }

    public Map<TerminalCharRange, DfaState> getGotoByTerminalMap() {
        return gotoByTerminalMap;
    }

    /**
     * @return the gotos by terminal of the lex states of this state, by disjoint ranges, each with
     *         the set of lex states it reaches
     */
    public Iterator<LexStateByTerminalRange> nfaGotoByTerminalIterator() {
        // Keyed by target lex state, so ranges from different member states that lead to the same
        // lex state are gathered in one list; for example, 3 on 'a' to 7 and 5 on 'a'-'c' to 7
        // give 7 -> [a, a-c].
        final Map<LexState, List<TerminalCharRange>> rangesByTarget = new TreeMap<>();
        for (final LexState lexState : lexStateSet) {
            for (final Entry<TerminalCharRange, LexState> entry : lexState.getGotoByTerminalMap().entrySet()) {
                rangesByTarget.computeIfAbsent(entry.getValue(), key -> new ArrayList<>()).add(entry.getKey());
            }
        }
        final List<LexStateByTerminalRange> list = new ArrayList<>();
        // Per its contract, the splitter turns the possibly overlapping lists into disjoint
        // ranges, each with every target whose list covers it; for example, 7 on 'a' and 8 on
        // 'a'-'c' give 'a' -> {7, 8} and 'b'-'c' -> {8}.
        for (final Entry<TerminalCharRange, Set<LexState>> entry : TerminalCharRangeSplitter.split(rangesByTarget)
                .entrySet()) {
            list.add(new LexStateByTerminalRange(entry.getKey(), entry.getValue()));
        }
        // The list is rebuilt on each call, so a later change to the lex states shows up on the
        // next call.
        return list.iterator();
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        // For example, "dfa state 2 lex states 0 4".
        stringBuilder.append("dfa state ").append(stateIdentifier).append(" lex states");
        for (final LexState lexState : lexStateSet) {
            stringBuilder.append(' ').append(lexState.getStateIdentifier());
        }
        return stringBuilder.toString();
    }
}
