package net.sf.pelvitec.kernelgenerator.entity.state.syntax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.state.IState;
import net.sf.pelvitec.kernelgenerator.entity.state.RecognitionPoint;
import net.sf.pelvitec.kernelgenerator.entity.state.StateAndWhiteSpaceFlag;
import net.sf.pelvitec.kernelgenerator.entity.state.StateByTerminalRange;

/**
 * A syntax state: its kernel recognition points (its identity), the closure split into points
 * outside and inside tokens, the expected string tokens, and for each of the two kinds its gotos by
 * terminal, gotos by non terminal and matches.
 */
public class State implements IState {

    /**
     * This is -1 until StateMap stores the state. After that it is the state's index in that map.
     */
    private int stateIdentifier = -1;

    private final SortedSet<RecognitionPoint> kernel;

    private final Set<RecognitionPoint> recognitionPointSet = new TreeSet<>();

    private final Set<RecognitionPoint> tokenRecognitionPointSet = new TreeSet<>();

    private final Set<IGrammarNode> expectedStringTokenSet = new TreeSet<>();

    private final List<RecognitionPoint> matchList = new ArrayList<>();

    private final List<RecognitionPoint> tokenMatchList = new ArrayList<>();

    private final List<StateByTerminalRange> gotoByTerminalList = new ArrayList<>();

    private final List<StateByTerminalRange> tokenGotoByTerminalList = new ArrayList<>();

    private final Map<Integer, StateAndWhiteSpaceFlag> gotoByNonTerminalMap = new TreeMap<>();

    private final Map<Integer, StateAndWhiteSpaceFlag> tokenGotoByNonTerminalMap = new TreeMap<>();

    /**
     * @param kernel
     *            the recognition points the state is reached with
     */
    public State(final SortedSet<RecognitionPoint> kernel) {
        // Only the view is read-only. StateMap keys a copy of the caller's set when storing, so
        // later changes to that set are not seen by lookups, and the caller must leave it
        // unchanged.
        this.kernel = Collections.unmodifiableSortedSet(kernel);
    }

    @Override
    public int getStateIdentifier() {
        return stateIdentifier;
    }

    void setStateIdentifier(final int stateIdentifier) {
        this.stateIdentifier = stateIdentifier;
    }

    public SortedSet<RecognitionPoint> getKernel() {
        return kernel;
    }

    /**
     * Adds a point of the closure to the set of its kind, and to the matches of its kind when the
     * node is complete there.
     *
     * @return false if the point was already in the state
     */
    public boolean addRecognitionPoint(final RecognitionPoint recognitionPoint) {
        final boolean insideToken = recognitionPoint.isInsideToken();
        // Each call adds to just one of the two sets, chosen by isInsideToken.
        final boolean added = (insideToken ? tokenRecognitionPointSet : recognitionPointSet).add(recognitionPoint);
        // Only a newly added point can enter a match list, so each match list holds a point at
        // most once, in order of first adding.
        if (added && recognitionPoint.match()) {
            (insideToken ? tokenMatchList : matchList).add(recognitionPoint);
        }
        return added;
    }

    public void addExpectedStringToken(final IGrammarNode grammarNode) {
        expectedStringTokenSet.add(grammarNode);
    }

    /**
     * Gotos by terminal are kept as a list in adding order. Overlapping or repeated ranges are not
     * checked here.
     */
    public void addGotoByTerminal(final boolean token, final StateByTerminalRange stateByTerminalRange) {
        (token ? tokenGotoByTerminalList : gotoByTerminalList).add(stateByTerminalRange);
    }

    /**
     * Keyed by non terminal identifier. A second goto by the same non terminal replaces the first.
     */
    public void addGotoByNonTerminal(final boolean token, final int nonTerminalIdentifier,
            final StateAndWhiteSpaceFlag stateAndWhiteSpaceFlag) {
        (token ? tokenGotoByNonTerminalMap : gotoByNonTerminalMap).put(nonTerminalIdentifier, stateAndWhiteSpaceFlag);
    }

    /**
     * @return the points of nodes outside tokens
     */
    public Set<RecognitionPoint> getRecognitionPointSet() {
        return recognitionPointSet;
    }

    /**
     * @return the points of nodes inside tokens
     */
    public Set<RecognitionPoint> getTokenRecognitionPointSet() {
        return tokenRecognitionPointSet;
    }

    /**
     * A non-empty set marks the states where the lexer runs, see isStringTokenRecognition.
     */
    public Set<IGrammarNode> getExpectedStringTokenSet() {
        return expectedStringTokenSet;
    }

    /**
     * @return true if string tokens are expected here (the lexer runs from this state)
     */
    public boolean isStringTokenRecognition() {
        return !expectedStringTokenSet.isEmpty();
    }

    /**
     * @return true if the state holds points inside a token
     */
    public boolean isTokenRecognition() {
        return !tokenRecognitionPointSet.isEmpty();
    }

    /**
     * These iterators run over the live collections. Calling an add method while iterating may
     * throw ConcurrentModificationException.
     */
    public Iterator<RecognitionPoint> matchListIterator() {
        return matchList.iterator();
    }

    public Iterator<RecognitionPoint> tokenMatchListIterator() {
        return tokenMatchList.iterator();
    }

    public Iterator<StateByTerminalRange> gotoByTerminalIterator() {
        return gotoByTerminalList.iterator();
    }

    public Iterator<StateByTerminalRange> tokenGotoByTerminalIterator() {
        return tokenGotoByTerminalList.iterator();
    }

    public Iterator<Entry<Integer, StateAndWhiteSpaceFlag>> gotoByNonTerminalIterator() {
        return gotoByNonTerminalMap.entrySet().iterator();
    }

    public Iterator<Entry<Integer, StateAndWhiteSpaceFlag>> tokenGotoByNonTerminalIterator() {
        return tokenGotoByNonTerminalMap.entrySet().iterator();
    }

    /**
     * @return the state on several lines: points, expected string tokens, gotos
     */
    @Override
    public String toString() {
        // For dumps only. Every goto target must be non-null, since its identifier is printed.
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("state ").append(stateIdentifier).append(" kernel ").append(kernel);
        // Prints the points outside tokens, then the points inside tokens.
        stringBuilder.append("\n\tpoints ").append(recognitionPointSet).append(' ').append(tokenRecognitionPointSet);
        if (isStringTokenRecognition()) {
            stringBuilder.append("\n\tstring tokens");
            for (final IGrammarNode grammarNode : expectedStringTokenSet) {
                stringBuilder.append(' ').append(grammarNode.getNonTerminalName());
            }
        }
        appendGotoByTerminal(stringBuilder, "", gotoByTerminalList);
        appendGotoByTerminal(stringBuilder, "token ", tokenGotoByTerminalList);
        appendGotoByNonTerminal(stringBuilder, "", gotoByNonTerminalMap);
        appendGotoByNonTerminal(stringBuilder, "token ", tokenGotoByNonTerminalMap);
        return stringBuilder.toString();
    }

    private static void appendGotoByTerminal(final StringBuilder stringBuilder, final String kind,
            final List<StateByTerminalRange> list) {
        for (final StateByTerminalRange stateByTerminalRange : list) {
            stringBuilder.append("\n\t").append(kind).append("by ").append(stateByTerminalRange.getTerminalCharRange());
            stringBuilder.append(" goto ").append(stateByTerminalRange.getState().getStateIdentifier());
        }
    }

    private static void appendGotoByNonTerminal(final StringBuilder stringBuilder, final String kind,
            final Map<Integer, StateAndWhiteSpaceFlag> map) {
        for (final Entry<Integer, StateAndWhiteSpaceFlag> entry : map.entrySet()) {
            // Non terminal identifiers are printed raw after '#', with no offset removed.
            stringBuilder.append("\n\t").append(kind).append("by #").append(entry.getKey());
            if (entry.getValue().isWhiteSpace()) {
                stringBuilder.append(" (white space)");
            }
            stringBuilder.append(" goto ").append(entry.getValue().getState().getStateIdentifier());
        }
    }
}
