/*
 * Builds the lexer's DFA states by subset construction over lex states. Either public generate
 * supplies a LexStateMap and a set of root nonterminal identifiers: the first builds the map from
 * grammar nodes through LexStateGenerator, and the second takes a map that already exists. The
 * private generate then seeds a DFA state from lex state 0 and runs a FIFO worklist. For each
 * terminal range, a dequeued state's target lex states are closed over nonterminal gotos into a
 * candidate state, which DfaStateMap.addState either stores as new or matches to an existing one.
 * The two map fields are overwritten on every run, so getLexStateMap reflects the latest run.
 */
package net.sf.pelvitec.kernelgenerator.service;

import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.state.RecognitionPoint;
import net.sf.pelvitec.kernelgenerator.entity.state.dfa.DfaState;
import net.sf.pelvitec.kernelgenerator.entity.state.dfa.DfaStateMap;
import net.sf.pelvitec.kernelgenerator.entity.state.dfa.LexStateByTerminalRange;
import net.sf.pelvitec.kernelgenerator.entity.state.lex.LexState;
import net.sf.pelvitec.kernelgenerator.entity.state.lex.LexStateMap;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

import org.apache.log4j.Logger;

public final class DfaStateGenerator {
    private static final Logger _log = Logger.getLogger(DfaStateGenerator.class);

    /**
     * Single shared instance; the private constructor stops other instances, so every caller
     * shares the two map fields below.
     */
    private static final DfaStateGenerator INSTANCE = new DfaStateGenerator();

    private static final LexStateGenerator lexStateGenerator = LexStateGenerator.getInstance();

    /**
     * Holds the lex states of the current or latest run; createInitialDfaState and the closure
     * read it, and getLexStateMap returns it.
     */
    private transient LexStateMap lexStateMap;

    /**
     * Receives every DFA state of the current run; it is assigned in the private generate before
     * any state is added.
     */
    private transient DfaStateMap dfaStateMap;

    public static DfaStateGenerator getInstance() {
        return INSTANCE;
    }

    private DfaStateGenerator() {
    }

    public void generate(final DfaStateMap dfaStateMap, final Collection<IGrammarNode> rootGrammarNodeCollection,
                         final NonTerminalMap nonTerminalMap) {
        // A fresh map for each call, so lex states from an earlier run never leak into this one.
        this.lexStateMap = new LexStateMap();

        // Starts empty and is handed to lexStateGenerator together with the map; the same set
        // later decides which missing nonterminal gotos the closure tolerates.
        final Set<Integer> rootNonTerminalSet = new TreeSet<Integer>();
        lexStateGenerator.generate(this.lexStateMap, rootNonTerminalSet, rootGrammarNodeCollection,
                nonTerminalMap);

        this.generate(dfaStateMap, rootNonTerminalSet);
    }


    /**
     * Returns null until a generate call has run; after a run it returns that run's map, whether
     * it was built here or passed in.
     */
    public LexStateMap getLexStateMap() {
        return this.lexStateMap;
    }

    public void generate(final DfaStateMap dfaStateMap, final LexStateMap lexStateMap,
                         final Set<Integer> rootNonTerminalSet) {
        // The caller's map is used as given, and rootNonTerminalSet must name each nonterminal
        // whose recognition may lack a goto, or the closure throws IllegalStateException.
        this.lexStateMap = lexStateMap;
        this.generate(dfaStateMap, rootNonTerminalSet);
    }

    private void generate(final DfaStateMap dfaStateMap, final Set<Integer> rootNonTerminalSet) {
        // Must be set before createInitialDfaState, because that method adds the initial state to
        // this map.
        this.dfaStateMap = dfaStateMap;

        final DfaState initialDfaState = this.createInitialDfaState(rootNonTerminalSet);
        this.createOtherDfaState(initialDfaState, rootNonTerminalSet);
    }

    /**
     * The initial DFA state holds lex state 0 together with every lex state reachable from it
     * through nonterminal gotos, and it is registered before the worklist starts.
     */
    @SuppressWarnings("boxing")
    private DfaState createInitialDfaState(final Set<Integer> rootNonTerminalSet) {
        final DfaState dfaState = new DfaState();

        final Set<LexState> lexStateSet = new TreeSet<LexState>();
        lexStateSet.add(this.lexStateMap.stateByIdentifier(0));

        final Set<LexState> allStateSet = this.toLexStateByTerminalRange(lexStateSet, rootNonTerminalSet);
        dfaState.addLexState(allStateSet);

        this.dfaStateMap.addState(dfaState);

        return dfaState;
    }

    private void createOtherDfaState(final DfaState initialDfaState, final Set<Integer> rootNonTerminalSet) {
        // Breadth-first worklist. It ends because only states that addState reports as new are
        // queued, and each distinct closed set is queued at most once.
        final Deque<DfaState> stateQueue = new LinkedList<DfaState>();
        stateQueue.addLast(initialDfaState);

        DfaState currentState;
        while ((currentState = stateQueue.pollFirst()) != null) {
            this.createToState(currentState, stateQueue, rootNonTerminalSet);
        }
    }

    /**
     * Expands one DFA state: each terminal range that the state reports yields exactly one
     * outgoing goto, built by createToStateByTerminalRange.
     */
    private void createToState(final DfaState fromState, final Deque<DfaState> stateQueue, final Set<Integer> rootNonTerminalSet) {
        if (_log.isDebugEnabled()) {
            _log.debug("from state " + fromState.getStateIdentifier());
        }

        final Iterator<LexStateByTerminalRange> iterator = fromState.nfaGotoByTerminalIterator();
        while (iterator.hasNext()) {
            final LexStateByTerminalRange lexStateByTerminalRange = iterator.next();
            final TerminalCharRange terminalCharRange = lexStateByTerminalRange.getTerminalCharRange();

            final Set<LexState> lexStateSet = lexStateByTerminalRange.getSetOfElement();

            this.createToStateByTerminalRange(fromState, terminalCharRange, lexStateSet, stateQueue, rootNonTerminalSet);
        }
    }

    private void createToStateByTerminalRange(final DfaState fromState, final TerminalCharRange terminalCharRange,
                                              final Set<LexState> lexStateSet, final Deque<DfaState> stateQueue, final Set<Integer> rootNonTerminalSet) {
        if (_log.isDebugEnabled()) {
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("from dfa state ");
            stringBuilder.append(fromState.getStateIdentifier());
            stringBuilder.append(" (");
            this.stateSetToString(fromState.getLexStateSet(), stringBuilder);
            stringBuilder.append(")");

            stringBuilder.append(" by ");
            stringBuilder.append(terminalCharRange);

            stringBuilder.append(" goto lex state ");
            this.stateSetToString(lexStateSet, stringBuilder);

            _log.debug(stringBuilder.toString());
        }

        // Closes the range's target lex states, so two ranges reaching the same closed set map to
        // the same DFA state.
        final Set<LexState> allStateSet = this.toLexStateByTerminalRange(lexStateSet, rootNonTerminalSet);

        final DfaState gotoState = new DfaState();
        gotoState.addLexState(allStateSet);

        // The code treats a null result as a newly stored state and a non-null result as the equal
        // state already held by the map.
        final DfaState existing = this.dfaStateMap.addState(gotoState);
        if (existing == null) {
            fromState.addGotoByTerminal(terminalCharRange, gotoState);
            // Only new states are queued, so each stored state is expanded exactly once.
            stateQueue.add(gotoState);

            if (_log.isDebugEnabled()) {
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("from dfa state ");
                stringBuilder.append(fromState.getStateIdentifier());

                stringBuilder.append(" by ");
                stringBuilder.append(terminalCharRange.toString());
                stringBuilder.append(" to new dfa state ");
                stringBuilder.append(gotoState.getStateIdentifier());
                stringBuilder.append("(");
                this.stateSetToString(allStateSet, stringBuilder);

                stringBuilder.append(")");

                _log.debug(stringBuilder.toString());
            }
        }
        else {
            // The candidate gotoState is discarded and the goto points at the stored instance,
            // which keeps one object per distinct state.
            fromState.addGotoByTerminal(terminalCharRange, existing);

            if (_log.isDebugEnabled()) {
                _log.debug("from dfa state " + fromState.getStateIdentifier() + " by " + terminalCharRange.toString()
                        + " to existing dfa state " + existing.getStateIdentifier());
            }
        }
    }

    /**
     * Computes the closure of a lex state set. For each recognition point of a state, it steps
     * back to the start state for that point's index and follows that start state's goto on the
     * recognized nonterminal, repeating until no new state appears. Example: if lex state 7
     * recognizes nonterminal N with index 2, getStartState(2) gives some state s, and s's goto on
     * N is added and examined in turn.
     */
    private Set<LexState> toLexStateByTerminalRange(final Set<LexState> lexStateSet, final Set<Integer> rootNonTerminalSet) {
        final Set<LexState> allStateSet = new TreeSet<LexState>();

        final Deque<LexState> deque = new LinkedList<LexState>();
        deque.addAll(lexStateSet);

        LexState lexState;
        // pollFirst returns null on an empty deque, which ends the loop.
        while ((lexState = deque.pollFirst()) != null) {
            // A state queued twice before being polled is processed again, but the TreeSet keeps
            // one copy.
            allStateSet.add(lexState);

            if (_log.isDebugEnabled()) {
                _log.debug("lex state " + lexState.getStateIdentifier());
            }

            final Iterator<RecognitionPoint> iterator = lexState.matchListIterator();
            while (iterator.hasNext()) {
                final RecognitionPoint recognitionPoint = iterator.next();
                final int nonTerminalIdentifier = recognitionPoint.getNonTerminalIdentifier();
                final int length = recognitionPoint.getRecognitionPointIndex();

                final LexState startState = lexState.getStartState(length);
                final LexState gotoState = startState.toStateByNonterminal(nonTerminalIdentifier);
                // A missing goto is accepted only for root nonterminals; any other nonterminal
                // without a goto aborts generation.
                if (gotoState == null) {
                    if (rootNonTerminalSet.contains(nonTerminalIdentifier)) { // root non terminal has no goto
                        continue;
                    }

                    throw new IllegalStateException("no goto from lex state "
                            + startState.getStateIdentifier() + " by non terminal "
                            + (nonTerminalIdentifier - NonTerminalMap.FIRST_NON_TERMINAL_IDENTIFIER));
                }

                // The membership check keeps cycles of gotos from looping forever.
                if (!allStateSet.contains(gotoState)) {
                    deque.addLast(gotoState);

                    if (_log.isDebugEnabled()) {
                        _log.debug("add lex state " + gotoState.getStateIdentifier());
                    }
                }
            }
        }

        return allStateSet;
    }

    /**
     * Appends each identifier followed by a space, in the set's iteration order.
     */
    private void stateSetToString(final Set<LexState> stateSet, final StringBuilder stringBuilder) {
        for (final LexState lexState : stateSet) {
            stringBuilder.append(lexState.getStateIdentifier());
            stringBuilder.append(" ");
        }
    }

}
