package net.sf.pelvitec.kernelgenerator.service;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.state.RecognitionPoint;
import net.sf.pelvitec.kernelgenerator.entity.state.dfa.DfaState;
import net.sf.pelvitec.kernelgenerator.entity.state.dfa.DfaStateMap;
import net.sf.pelvitec.kernelgenerator.entity.state.lex.LexState;
import net.sf.pelvitec.kernelgenerator.entity.state.lex.LexStateMap;
import net.sf.pelvitec.parser.entity.data.GotoByTerminalEntry;
import net.sf.pelvitec.parser.entity.data.LexerData;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

/**
 * Builds the lexer data of the string tokens: the DFA made by {@link DfaStateGenerator} and, per
 * DFA state, its goto by terminal and the identifiers of the string tokens completed there. The
 * maps of the last run stay available for display.
 */
public final class LexerDataGenerator {

    private static final LexerDataGenerator INSTANCE = new LexerDataGenerator();

    private static final DfaStateGenerator dfaStateGenerator = DfaStateGenerator.getInstance();

    /**
     * Both fields are replaced on every generate call; one run at a time, since the instance is
     * shared.
     */
    private transient DfaStateMap dfaStateMap;

    private transient LexStateMap lexStateMap;

    /**
     * @return the single instance
     */
    public static LexerDataGenerator getInstance() {
        return INSTANCE;
    }

    private LexerDataGenerator() {
    }

    /**
     * @param stringTokenSet
     *            the string tokens to recognize; none gives one DFA state without goto or match
     * @param nonTerminalMap
     *            the map of the nodes' non terminals
     * @return the lexer data
     */
    public LexerData generate(final Set<IGrammarNode> stringTokenSet, final NonTerminalMap nonTerminalMap) {
        dfaStateMap = new DfaStateMap();
        dfaStateGenerator.generate(dfaStateMap, stringTokenSet, nonTerminalMap);
        // Valid only after the DFA generator has run on this call's input.
        lexStateMap = dfaStateGenerator.getLexStateMap();

        // Only string token roots count as matches; other nonterminals completed in the same lex
        // states are filtered out below.
        final Set<Integer> rootSet = new TreeSet<>();
        for (final IGrammarNode grammarNode : stringTokenSet) {
            rootSet.add(grammarNode.getNonTerminalIdentifier());
        }

        final int numberOfState = dfaStateMap.numberOfState();
        final GotoByTerminalEntry[] gotoByTerminalTable = new GotoByTerminalEntry[numberOfState];
        // One array per DFA state, ascending because it is built from a TreeSet; a state where no
        // string token completes gets an empty array.
        final int[][] matchedNonTerminalIdentifier = new int[numberOfState][];
        for (int stateIdentifier = 0; stateIdentifier < numberOfState; ++stateIdentifier) {
            final DfaState dfaState = dfaStateMap.stateByIdentifier(stateIdentifier);

            final GotoByTerminalEntry gotoByTerminalEntry = new GotoByTerminalEntry();
            for (final Entry<TerminalCharRange, DfaState> entry : dfaState.getGotoByTerminalMap().entrySet()) {
                gotoByTerminalEntry.addGoto(entry.getKey(), entry.getValue().getStateIdentifier());
            }
            // Indexed by loop position, so DFA state identifiers must run from 0 to numberOfState
            // - 1.
            gotoByTerminalTable[stateIdentifier] = gotoByTerminalEntry;

            final Set<Integer> matchedSet = new TreeSet<>();
            // A DFA state matches every root completed in any of its lex states, so one state can
            // report several string tokens.
            for (final LexState lexState : dfaState.getLexStateSet()) {
                final Iterator<RecognitionPoint> iterator = lexState.matchListIterator();
                while (iterator.hasNext()) {
                    final int nonTerminalIdentifier = iterator.next().getNonTerminalIdentifier();
                    if (rootSet.contains(nonTerminalIdentifier)) {
                        matchedSet.add(nonTerminalIdentifier);
                    }
                }
            }
            matchedNonTerminalIdentifier[stateIdentifier] = matchedSet.stream().mapToInt(Integer::intValue).toArray();
        }
        return new LexerData(gotoByTerminalTable, matchedNonTerminalIdentifier);
    }

    public DfaStateMap getDfaStateMap() {
        return dfaStateMap;
    }

    public LexStateMap getLexStateMap() {
        return lexStateMap;
    }
}
