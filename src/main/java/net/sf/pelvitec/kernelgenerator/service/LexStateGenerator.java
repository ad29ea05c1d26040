/*
 * Builds the lex state tree of the string tokens breadth-first. generate closes the point 0 of
 * each root into state 0 and then pops states from a FIFO queue. For each popped state, createGoto
 * groups its advanced points by disjoint terminal range and by non terminal. createState closes
 * each such kernel, numbers it through LexStateMap and enqueues it. No kernel is looked up among
 * existing states, so every goto makes a new child and each state keeps the one predecessor that
 * getStartState walks back along.
 */
package net.sf.pelvitec.kernelgenerator.service;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.state.RecognitionPoint;
import net.sf.pelvitec.kernelgenerator.entity.state.TerminalCharRangeSplitter;
import net.sf.pelvitec.kernelgenerator.entity.state.lex.LexState;
import net.sf.pelvitec.kernelgenerator.entity.state.lex.LexStateMap;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

import org.apache.log4j.Logger;

/**
 * Builds the lex states of the root nodes (the string tokens): LR(0)-style states over their
 * character concatenations, never merged, so that they form a tree in which each state has one
 * predecessor. Lex state 0 is the closure of point 0 of every root.
 */
public final class LexStateGenerator {
    private static final Logger _log = Logger.getLogger(LexStateGenerator.class);

    /**
     * Holds no state: the map, queue and non terminal map are passed through every call.
     */
    private static final LexStateGenerator INSTANCE = new LexStateGenerator();

    /**
     * @return the single instance
     */
    public static LexStateGenerator getInstance() {
        return INSTANCE;
    }

    private LexStateGenerator() {
    }

    /**
     * @param lexStateMap
     *            the empty map to fill
     * @param rootNonTerminalSet
     *            receives the identifiers of the roots
     * @param rootGrammarNodeCollection
     *            the roots; none of them may be recursive
     * @param nonTerminalMap
     *            the map of the nodes' non terminals
     * @throws IllegalStateException
     *             if a root is recursive (its lex states would be endless)
     */
    public void generate(final LexStateMap lexStateMap, final Set<Integer> rootNonTerminalSet,
            final Collection<IGrammarNode> rootGrammarNodeCollection, final NonTerminalMap nonTerminalMap) {
        // FIFO with addLast and pollFirst, so all children of depth d are created before any of
        // depth d+1, and identifiers grow level by level from state 0.
        final Deque<LexState> queue = new ArrayDeque<>();

        // With no roots this kernel is empty, and state 0 then has no points, no gotos and no
        // matches.
        final SortedSet<RecognitionPoint> kernel = new TreeSet<>();
        for (final IGrammarNode root : rootGrammarNodeCollection) {
            kernel.add(newRecognitionPoint(nonTerminalMap, root, 0));
            // Filled as a side effect for the caller; roots sharing an identifier collapse into
            // one entry.
            rootNonTerminalSet.add(root.getNonTerminalIdentifier());
        }
        // A null predecessor makes this the root of the tree; createState also enqueues it, so the
        // loop below starts from it.
        createState(lexStateMap, queue, null, kernel, nonTerminalMap);

        LexState lexState;
        // The loop ends only once no state is left without gotos, because createGoto enqueues
        // every child it creates.
        while ((lexState = queue.pollFirst()) != null) {
            createGoto(lexStateMap, queue, lexState, nonTerminalMap);
        }
    }

    private static RecognitionPoint newRecognitionPoint(final NonTerminalMap nonTerminalMap,
            final IGrammarNode grammarNode, final int recognitionPointIndex) {
        // Each point carries whether its node's non terminal is a token, looked up through
        // StateGenerator.nonTerminal.
        return new RecognitionPoint(grammarNode, recognitionPointIndex, StateGenerator.nonTerminal(nonTerminalMap,
                grammarNode).isToken(), false);
    }

    private LexState createState(final LexStateMap lexStateMap, final Deque<LexState> queue,
            final LexState predecessor, final SortedSet<RecognitionPoint> kernel, final NonTerminalMap nonTerminalMap) {
        // Only the ancestors are compared. A kernel repeating on its own path means the token
        // loops and the tree would never end. An equal kernel on another branch is allowed and
        // becomes a separate state.
        for (LexState ancestor = predecessor; ancestor != null; ancestor = ancestor.getPredecessor()) {
            if (ancestor.getKernel().equals(kernel)) {
                throw new IllegalStateException("recursive string token: lex state " + ancestor.getStateIdentifier()
                        + " repeats " + kernel);
            }
        }

        final LexState lexState = new LexState(predecessor, kernel);
        // Closure worklist seeded with the kernel. addRecognitionPoint returns false for a point
        // already present, so each point is expanded once, even when nodes expect each other at
        // index 0.
        final Deque<RecognitionPoint> deque = new ArrayDeque<>(kernel);
        RecognitionPoint recognitionPoint;
        while ((recognitionPoint = deque.pollFirst()) != null) {
            if (lexState.addRecognitionPoint(recognitionPoint)) {
                for (final OperandGrammarNode operand : recognitionPoint.expectedNonTerminal()) {
                    deque.addLast(newRecognitionPoint(nonTerminalMap, operand.getGrammarNode(), 0));
                }
            }
        }
        // The identifier is set only after the closure is complete, so the next state popped gets
        // the next number in creation order.
        lexStateMap.addState(lexState);
        queue.addLast(lexState);

        if (_log.isDebugEnabled()) {
            _log.debug(lexState + " from "
                    + (predecessor == null ? "none" : String.valueOf(predecessor.getStateIdentifier())));
        }
        return lexState;
    }

    private void createGoto(final LexStateMap lexStateMap, final Deque<LexState> queue, final LexState lexState,
            final NonTerminalMap nonTerminalMap) {
        // Only points expecting a terminal get ranges here, taken from
        // StateGenerator.terminalRangeList for the point's node.
        final Map<RecognitionPoint, List<TerminalCharRange>> rangesByPoint = new TreeMap<>();
        // Advanced points grouped by expected non terminal, so all points expecting the same non
        // terminal share one successor kernel.
        final Map<Integer, SortedSet<RecognitionPoint>> kernelByNonTerminal = new TreeMap<>();
        for (final RecognitionPoint recognitionPoint : lexState.getRecognitionPointSet()) {
            if (recognitionPoint.expectsTerminal()) {
                rangesByPoint.put(recognitionPoint, StateGenerator.terminalRangeList(recognitionPoint.getGrammarNode()));
            }
            for (final OperandGrammarNode operand : recognitionPoint.expectedNonTerminal()) {
                kernelByNonTerminal.computeIfAbsent(operand.getGrammarNode().getNonTerminalIdentifier(),
                        key -> new TreeSet<>()).add(recognitionPoint.advance());
            }
        }

        // Splitting gives disjoint ranges, each with the points that accept it; for example, p on
        // 'a'-'z' and q on 'a' give 'a' -> {p, q} and 'b'-'z' -> {p}.
        for (final Entry<TerminalCharRange, Set<RecognitionPoint>> entry : TerminalCharRangeSplitter.split(
                rangesByPoint).entrySet()) {
            final SortedSet<RecognitionPoint> kernel = new TreeSet<>();
            for (final RecognitionPoint recognitionPoint : entry.getValue()) {
                kernel.add(recognitionPoint.advance());
            }
            // Each range always gets a brand-new child whose predecessor is this state, even when
            // another branch has the same kernel.
            lexState.addGotoByTerminal(entry.getKey(), createState(lexStateMap, queue, lexState, kernel,
                    nonTerminalMap));
        }

        for (final Entry<Integer, SortedSet<RecognitionPoint>> entry : kernelByNonTerminal.entrySet()) {
            // Gotos by non terminal likewise create new child states, checked against the
            // ancestors in the same way.
            lexState.addGotoByNonTerminal(entry.getKey(), createState(lexStateMap, queue, lexState,
                    entry.getValue(), nonTerminalMap));
        }
    }
}
