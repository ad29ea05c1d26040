package net.sf.pelvitec.kernelgenerator.service;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.state.RecognitionPoint;
import net.sf.pelvitec.kernelgenerator.entity.state.StateAndWhiteSpaceFlag;
import net.sf.pelvitec.kernelgenerator.entity.state.StateByTerminalRange;
import net.sf.pelvitec.kernelgenerator.entity.state.TerminalCharRangeSplitter;
import net.sf.pelvitec.kernelgenerator.entity.state.syntax.State;
import net.sf.pelvitec.kernelgenerator.entity.state.syntax.StateMap;
import net.sf.pelvitec.kernelgenerator.service.grammarnode.AbstractGrammarNodeVisitor;
import net.sf.pelvitec.parser.entity.data.NonTerminal;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

import org.apache.log4j.Logger;

/**
 * Builds the LR(0)-style syntax states of a grammar node tree. State 0 is the closure of the root's
 * point 0; the closure adds point 0 of every expected operand, except string tokens, which are
 * leaves recognized by the lexer and go to the state's expected string tokens. Points of nodes
 * inside a token (a token node, or a node reached from a token's operands) make the token gotos
 * and matches, the others the ordinary ones. Gotos by terminal are by disjoint ranges; a goto by
 * non terminal keeps the white-space flag of the operand.
 */
public final class StateGenerator {
    private static final Logger _log = Logger.getLogger(StateGenerator.class);

    private static final StateGenerator INSTANCE = new StateGenerator();

    /**
     * @return the single instance
     */
    public static StateGenerator getInstance() {
        return INSTANCE;
    }

    private StateGenerator() {
    }

    /**
     * Fills the state map with the states of the tree.
     *
     * @param stateMap
     *            the empty map to fill
     * @param rootGrammarNode
     *            the root of the grammar
     * @param nonTerminalMap
     *            the map of the nodes' non terminals, source of the token and string token flags
     * @throws GeneratorRuntimeException
     *             around a {@link GeneratorException} when a node that is no token is used both
     *             inside a token and outside, or when a state has a goto by a non terminal both
     *             as white space and not
     */
    public void generate(final StateMap stateMap, final IGrammarNode rootGrammarNode,
            final NonTerminalMap nonTerminalMap) {
        // A new Generation per call, so no queue or inside set carries over from one call to the
        // next.
        new Generation(stateMap, nonTerminalMap).run(rootGrammarNode);
    }

    /**
     * @return the non terminal of the node
     * @throws IllegalStateException
     *             if the node is not registered in the map
     */
    static NonTerminal nonTerminal(final NonTerminalMap nonTerminalMap, final IGrammarNode grammarNode) {
        final NonTerminal nonTerminal = nonTerminalMap.nonTerminal(grammarNode.getNonTerminalIdentifier());
        if (nonTerminal == null) {
            throw new IllegalStateException("grammar node " + grammarNode + " is not in the non terminal map");
        }
        return nonTerminal;
    }

    /**
     * @return the list of the ranges of a terminal node
     */
    static List<TerminalCharRange> terminalRangeList(final IGrammarNode grammarNode) {
        final List<TerminalCharRange> list = new ArrayList<>();
        final Iterator<TerminalCharRange> iterator = grammarNode.terminalValuesIterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    /**
     * Collects the nodes reached from start nodes, without walking the operands of the nodes the
     * stop condition holds for (those nodes are collected).
     */
    private static final class ReachVisitor extends AbstractGrammarNodeVisitor {
        private final Predicate<IGrammarNode> stop;

        /**
         * A TreeSet, so the nodes must be mutually comparable; nodes that compare equal count as
         * one.
         */
        private final Set<IGrammarNode> reachedSet = new TreeSet<>();

        ReachVisitor(final Predicate<IGrammarNode> stop) {
            this.stop = stop;
        }

        Set<IGrammarNode> walk(final Collection<IGrammarNode> startCollection) {
            initialize();
            try {
                for (final IGrammarNode grammarNode : startCollection) {
                    grammarNode.accept(this);
                }
            } catch (final GrammarNodeVisitException exception) {
                throw new IllegalStateException(exception);
            } finally {
                // Closed in finally so the visitor is closed also when a visit fails.
                close();
            }
            return reachedSet;
        }

        @Override
        public boolean beginVisit(final IGrammarNode grammarNode) throws GrammarNodeVisitException {
            // The stop test comes after super.beginVisit, so it only keeps the walk out of the
            // node's operands; what super does for the node itself still happens.
            return super.beginVisit(grammarNode) && !stop.test(grammarNode);
        }

        @Override
        protected void beginVisitImpl(final IGrammarNode grammarNode) {
            reachedSet.add(grammarNode);
        }

        @Override
        protected void endVisitImpl(final IGrammarNode grammarNode) {
            // nothing to do after the operands
        }

        @Override
        protected void visitImpl(final IGrammarNode grammarNode) {
            // already collected
        }
    }

    /**
     * One run of the generator.
     */
    private static final class Generation {
        private final StateMap stateMap;

        private final NonTerminalMap nonTerminalMap;

        private final Deque<State> stateQueue = new ArrayDeque<>();

        private Set<Integer> insideTokenSet;

        Generation(final StateMap stateMap, final NonTerminalMap nonTerminalMap) {
            this.stateMap = stateMap;
            this.nonTerminalMap = nonTerminalMap;
        }

        void run(final IGrammarNode rootGrammarNode) {
            // Must be computed before the first newRecognitionPoint, which reads this set for
            // every point it makes.
            insideTokenSet = computeInsideTokenSet(rootGrammarNode);

            final SortedSet<RecognitionPoint> kernel = new TreeSet<>();
            kernel.add(newRecognitionPoint(rootGrammarNode, 0));
            stateByKernel(kernel);

            State state;
            // A state is queued once, when stateByKernel first makes it, so the loop ends when no
            // goto yields a new kernel.
            while ((state = stateQueue.pollFirst()) != null) {
                // Both kinds of goto go through stateByKernel, so a kernel reached by either kind
                // becomes one shared state.
                createGoto(state, false);
                createGoto(state, true);
                if (_log.isDebugEnabled()) {
                    _log.debug(state.toString());
                }
            }
        }

        private boolean isToken(final IGrammarNode grammarNode) {
            return nonTerminal(nonTerminalMap, grammarNode).isToken();
        }

        private boolean isStringToken(final IGrammarNode grammarNode) {
            return nonTerminal(nonTerminalMap, grammarNode).isStringToken();
        }

        /**
         * @return the identifiers of the nodes inside a token
         */
        private Set<Integer> computeInsideTokenSet(final IGrammarNode rootGrammarNode) {
            // Stops at tokens and string tokens, so this set holds the nodes outside tokens plus
            // the tokens and string tokens on their border.
            final Set<IGrammarNode> outsideSet = new ReachVisitor(node -> isToken(node) || isStringToken(node))
                    .walk(Collections.singletonList(rootGrammarNode));

            final List<IGrammarNode> tokenList = new ArrayList<>();
            for (final IGrammarNode grammarNode : outsideSet) {
                if (isToken(grammarNode)) {
                    tokenList.add(grammarNode);
                }
            }
            // Walks down from the outer tokens and stops only at string tokens, so nested tokens
            // and the starting tokens themselves are in the inside set too.
            final Set<IGrammarNode> insideSet = new ReachVisitor(this::isStringToken).walk(tokenList);

            final Set<Integer> set = new TreeSet<>();
            for (final IGrammarNode grammarNode : insideSet) {
                // A token or string token may be used both inside and outside tokens; any other
                // node in both sets would need its points to be token and non-token points at
                // once.
                if (outsideSet.contains(grammarNode) && !isToken(grammarNode) && !isStringToken(grammarNode)) {
                    throw new GeneratorRuntimeException(new GeneratorException("non terminal "
                            + grammarNode.getNonTerminalName()
                            + " is no token and is used both inside a token and outside tokens"));
                }
                // Kept by identifier: every node with the same non terminal identifier gets the
                // same inside flag.
                set.add(grammarNode.getNonTerminalIdentifier());
            }
            return set;
        }

        private RecognitionPoint newRecognitionPoint(final IGrammarNode grammarNode, final int recognitionPointIndex) {
            return new RecognitionPoint(grammarNode, recognitionPointIndex, isToken(grammarNode),
                    insideTokenSet.contains(grammarNode.getNonTerminalIdentifier()));
        }

        /**
         * @return the state of the kernel, made (closed and queued) if new
         */
        private State stateByKernel(final SortedSet<RecognitionPoint> kernel) {
            // The kernel is sorted, so the same points give the same kernel whatever order they
            // were added in.
            State state = stateMap.stateByKernel(kernel);
            if (state == null) {
                state = new State(kernel);
                // Closed before it is added and queued, so a state found in the map or taken from
                // the queue always has its full point set.
                closure(state);
                stateMap.addState(state);
                stateQueue.addLast(state);
            }
            return state;
        }

        private void closure(final State state) {
            final Deque<RecognitionPoint> deque = new ArrayDeque<>(state.getKernel());
            RecognitionPoint recognitionPoint;
            while ((recognitionPoint = deque.pollFirst()) != null) {
                // Operands are expanded only when addRecognitionPoint returns true; for recursive
                // rules the loop ends only because it returns false for a point already in the
                // state.
                if (state.addRecognitionPoint(recognitionPoint)) {
                    for (final OperandGrammarNode operand : recognitionPoint.expectedNonTerminal()) {
                        final IGrammarNode son = operand.getGrammarNode();
                        // String tokens get no point of their own: the lexer recognizes them
                        // whole, so the state only records that it expects them.
                        if (isStringToken(son)) {
                            state.addExpectedStringToken(son);
                        } else {
                            deque.addLast(newRecognitionPoint(son, 0));
                        }
                    }
                }
            }
        }

        /**
         * Makes the gotos of the points of one kind (inside tokens or not) of the state.
         */
        private void createGoto(final State state, final boolean token) {
            final Set<RecognitionPoint> set = token ? state.getTokenRecognitionPointSet() : state
                    .getRecognitionPointSet();

            final Map<RecognitionPoint, List<TerminalCharRange>> rangesByPoint = new TreeMap<>();
            final Map<Integer, SortedSet<RecognitionPoint>> kernelByNonTerminal = new TreeMap<>();
            final Map<Integer, Boolean> whiteSpaceByNonTerminal = new HashMap<>();
            for (final RecognitionPoint recognitionPoint : set) {
                if (recognitionPoint.expectsTerminal()) {
                    rangesByPoint.put(recognitionPoint, terminalRangeList(recognitionPoint.getGrammarNode()));
                }
                for (final OperandGrammarNode operand : recognitionPoint.expectedNonTerminal()) {
                    final IGrammarNode son = operand.getGrammarNode();
                    final int nonTerminalIdentifier = son.getNonTerminalIdentifier();
                    final Boolean whiteSpace = whiteSpaceByNonTerminal.put(nonTerminalIdentifier,
                            operand.isWhiteSpace());
                    // put returns the flag of an earlier operand with the same non terminal in
                    // this set; the check is per kind, since token and non-token points are
                    // handled by separate calls.
                    if (whiteSpace != null && whiteSpace.booleanValue() != operand.isWhiteSpace()) {
                        throw new GeneratorRuntimeException(new GeneratorException("non terminal "
                                + son.getNonTerminalName() + " is expected both as white space and not, in "
                                + set));
                    }
                    // All points expecting the same non terminal advance together into one kernel,
                    // hence one target state.
                    kernelByNonTerminal.computeIfAbsent(nonTerminalIdentifier, key -> new TreeSet<>()).add(
                            recognitionPoint.advance());
                }
            }

            // The ranges of different points may overlap; splitting gives disjoint ranges, each
            // with the points that accept it, e.g. points on 'a'-'z' and on 'm'-'p' must both
            // advance on 'm'-'p'.
            for (final Entry<TerminalCharRange, Set<RecognitionPoint>> entry : TerminalCharRangeSplitter.split(
                    rangesByPoint).entrySet()) {
                final SortedSet<RecognitionPoint> kernel = new TreeSet<>();
                for (final RecognitionPoint recognitionPoint : entry.getValue()) {
                    kernel.add(recognitionPoint.advance());
                }
                state.addGotoByTerminal(token, new StateByTerminalRange(entry.getKey(), stateByKernel(kernel)));
            }

            for (final Entry<Integer, SortedSet<RecognitionPoint>> entry : kernelByNonTerminal.entrySet()) {
                final State target = stateByKernel(entry.getValue());
                state.addGotoByNonTerminal(token, entry.getKey(), new StateAndWhiteSpaceFlag(target,
                        whiteSpaceByNonTerminal.get(entry.getKey())));
            }
        }
    }
}
