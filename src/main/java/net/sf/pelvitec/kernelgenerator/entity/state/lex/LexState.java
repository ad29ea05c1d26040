package net.sf.pelvitec.kernelgenerator.entity.state.lex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.pelvitec.kernelgenerator.entity.state.IState;
import net.sf.pelvitec.kernelgenerator.entity.state.RecognitionPoint;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

/**
 * A lex state: an LR(0)-style state over the characters of the string tokens. Lex states form a
 * tree: each state but state 0 has exactly one predecessor, the state it is reached from by one
 * symbol, so the state where a point of length n started is n steps back. Ordered by identifier.
 */
public class LexState implements IState, Comparable<LexState> {

    /**
     * This is -1 until LexStateMap numbers the state. Ordering, equality and hash all use it, so a
     * state must be numbered before it enters a sorted set, map or hash table, and must keep that
     * number afterwards. Two unnumbered states compare equal.
     */
    private int stateIdentifier = -1;

    private final LexState predecessor;

    /**
     * Stored as given, not copied or wrapped read-only.
     */
    private final SortedSet<RecognitionPoint> kernel;

    private final Set<RecognitionPoint> recognitionPointSet = new TreeSet<>();

    /**
     * Holds the points that complete their node, in the order they were first added. Each point
     * appears at most once, because it is only added when it is new to the set.
     */
    private final List<RecognitionPoint> matchList = new ArrayList<>();

    private final Map<TerminalCharRange, LexState> gotoByTerminalMap = new TreeMap<>();

    /**
     * A second goto by the same non terminal replaces the first.
     */
    private final Map<Integer, LexState> gotoByNonTerminalMap = new TreeMap<>();

    /**
     * @param predecessor
     *            the state this one is reached from, null for state 0
     * @param kernel
     *            the points the state is reached with
     */
    public LexState(final LexState predecessor, final SortedSet<RecognitionPoint> kernel) {
        this.predecessor = predecessor;
        this.kernel = kernel;
    }

    @Override
    public int getStateIdentifier() {
        return stateIdentifier;
    }

    void setStateIdentifier(final int stateIdentifier) {
        this.stateIdentifier = stateIdentifier;
    }

    public LexState getPredecessor() {
        return predecessor;
    }

    public SortedSet<RecognitionPoint> getKernel() {
        return kernel;
    }

    /**
     * Adds a point of the closure, and to the matches when its node is complete there.
     *
     * @return false if the point was already in the state
     */
    public boolean addRecognitionPoint(final RecognitionPoint recognitionPoint) {
        final boolean added = recognitionPointSet.add(recognitionPoint);
        if (added && recognitionPoint.match()) {
            matchList.add(recognitionPoint);
        }
        return added;
    }

    public Set<RecognitionPoint> getRecognitionPointSet() {
        return recognitionPointSet;
    }

    public void addGotoByTerminal(final TerminalCharRange terminalCharRange, final LexState lexState) {
        gotoByTerminalMap.put(terminalCharRange, lexState);
    }

    public void addGotoByNonTerminal(final int nonTerminalIdentifier, final LexState lexState) {
        gotoByNonTerminalMap.put(nonTerminalIdentifier, lexState);
    }

    /**
     * @return the gotos by terminal, by disjoint ranges
     */
    public Map<TerminalCharRange, LexState> getGotoByTerminalMap() {
        return gotoByTerminalMap;
    }

    /**
     * @return the goto by the non terminal, null if none
     */
    public LexState toStateByNonterminal(final int nonTerminalIdentifier) {
        return gotoByNonTerminalMap.get(nonTerminalIdentifier);
    }

    /**
     * @return the state reached length steps back along the predecessors
     * @throws IllegalStateException
     *             if the tree is not that deep here
     */
    public LexState getStartState(final int length) {
        LexState lexState = this;
        // A length of 0 gives this state. Example: a length of 2 from state 7, whose predecessor
        // is 4, whose predecessor is 0, gives state 0.
        for (int step = 0; step < length; ++step) {
            lexState = lexState.predecessor;
            if (lexState == null) {
                throw new IllegalStateException("lex state " + stateIdentifier + " has less than " + length
                        + " predecessors");
            }
        }
        return lexState;
    }

    public Iterator<RecognitionPoint> matchListIterator() {
        return matchList.iterator();
    }

    @Override
    public int compareTo(final LexState other) {
        // Integer.compare avoids the overflow that subtracting identifiers could cause.
        return Integer.compare(stateIdentifier, other.stateIdentifier);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof LexState && compareTo((LexState) obj) == 0;
    }

    @Override
    public int hashCode() {
        return stateIdentifier;
    }

    @Override
    public String toString() {
        return "lex state " + stateIdentifier + " " + recognitionPointSet;
    }
}
