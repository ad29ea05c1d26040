/*
 * Turns a grammar into ParserData tables. StateGenerator first fills a StateMap with syntax
 * states. The expected string tokens of every string-token-recognition state are then gathered and
 * handed to LexerDataGenerator to build the LexerData. Finally, each state's flags, goto tables,
 * match lists and recognition points are copied into ParserData under the state's identifier,
 * followed by the match class names, the root nonterminal and a closing fixState call. The
 * nonTerminalMap field is set at the start of generate and read by the later steps, so those steps
 * rely on generate having run first.
 */
package net.sf.pelvitec.kernelgenerator.service;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.state.IState;
import net.sf.pelvitec.kernelgenerator.entity.state.RecognitionPoint;
import net.sf.pelvitec.kernelgenerator.entity.state.StateAndWhiteSpaceFlag;
import net.sf.pelvitec.kernelgenerator.entity.state.StateByTerminalRange;
import net.sf.pelvitec.kernelgenerator.entity.state.dfa.DfaStateMap;
import net.sf.pelvitec.kernelgenerator.entity.state.lex.LexStateMap;
import net.sf.pelvitec.kernelgenerator.entity.state.syntax.State;
import net.sf.pelvitec.kernelgenerator.entity.state.syntax.StateMap;
import net.sf.pelvitec.parser.entity.data.LexerData;
import net.sf.pelvitec.parser.entity.data.NonTerminal;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.ParserData;
import net.sf.pelvitec.parser.entity.data.ParserDataRecognitionPoint;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;
import net.sf.pelvitec.parser.entity.data.ToStateAndWhiteSpaceFlag;

import org.apache.log4j.Logger;

public final class KernelParserDataGenerator {
    private static final Logger _log = Logger.getLogger(KernelParserDataGenerator.class);

    private static final KernelParserDataGenerator INSTANCE = new KernelParserDataGenerator();

    private static final StateGenerator stateGenerator = StateGenerator.getInstance();

    private static final LexerDataGenerator lexerDataGenerator = LexerDataGenerator.getInstance();

    /**
     * Set by generate and read by generateLexerData, createParserData and
     * createGotoTableByNonTerminal during the same run.
     */
    private transient NonTerminalMap nonTerminalMap;

    /**
     * @return an singleton instance of this class
     */
    public static KernelParserDataGenerator getInstance() {
        // The private constructor below makes this the only instance, so the nonTerminalMap field
        // is shared by all callers.
        return INSTANCE;
    }

    private KernelParserDataGenerator() {
    }

    /**
     * @return ParserData
     */
    public ParserData generate(final IGrammarNode rootGrammarNode, final NonTerminalMap nonTerminalMap,
                               final String matchMgrPackageName) {
        // Must be assigned before generateLexerData and createParserData run, because both read
        // it.
        this.nonTerminalMap = nonTerminalMap;

        final StateMap stateMap = new StateMap();
        stateGenerator.generate(stateMap, rootGrammarNode, nonTerminalMap);

        // Lexer data is built before ParserData exists, because createParserData attaches it to
        // the new object.
        final LexerData lexerData = this.generateLexerData(stateMap);

        return this.createParserData(stateMap, rootGrammarNode, matchMgrPackageName, lexerData);
    }

    /**
     * @return LexerData
     */
    private LexerData generateLexerData(final StateMap stateMap) {
        // Checks a rule for each state before collecting tokens: a state flagged for string token
        // recognition must expect at least one string token, and any other state must expect none.
        // A violation throws IllegalStateException and stops generation before any lexer data is
        // built.
        final Set<IGrammarNode> allExpectedStringTokenSet = new TreeSet<IGrammarNode>();

        final int numberOfState = stateMap.numberOfState();
        for (int stateIdentifier = 0; stateIdentifier < numberOfState; ++stateIdentifier) {
            final State state = stateMap.stateByIdentifier(stateIdentifier);
            final Set<IGrammarNode> set = state.getExpectedStringTokenSet();
            if (state.isStringTokenRecognition()) {
                if (set.isEmpty()) {
                    throw new IllegalStateException("must have expected string token");
                }

                // The TreeSet merges tokens expected by several states, so each is passed to the
                // lexer generator once.
                allExpectedStringTokenSet.addAll(set);
            }
            else {
                if (!set.isEmpty()) {
                    throw new IllegalStateException("must not have expected string token");
                }
            }
        }

        // lexerDataGenerator is a shared singleton; the DFA and lex state maps of this call are
        // read back through it by the two getters below.
        return lexerDataGenerator
                .generate(allExpectedStringTokenSet, this.nonTerminalMap);
    }

    /**
     * @return DfaStateMap
     */
    public DfaStateMap getDfaStateMap() {
        // Reflects the lexer generator's latest run, which is this generator's run only if no
        // other caller used it since.
        return lexerDataGenerator.getDfaStateMap();
    }

    /**
     * @return LexStateMap
     */
    public LexStateMap getLexStateMap() {
        return lexerDataGenerator.getLexStateMap();
    }

    /**
     * @return ParserData
     */
    private ParserData createParserData(final StateMap stateMap, final IGrammarNode rootGrammarNode,
                                        final String matchMgrPackageName, final LexerData lexerData) {
        // The table sizes come from the state and nonterminal counts, and the loop below treats
        // state identifiers as the dense range 0 to numberOfState-1.
        final int numberOfState = stateMap.numberOfState();
        final int numberOfNonterminal = this.nonTerminalMap.numberOfNonterminal();
        final ParserData parserData = new ParserData(numberOfState, numberOfNonterminal);

        parserData.setLexerData(lexerData);

        final Map<Integer, NonTerminal> nonTerminalByIdentifierMap = this.nonTerminalMap.getNonTerminalByIdentifierMap();
        if (_log.isDebugEnabled()) {
            this.logNonTerminalByIdentifierMap(nonTerminalByIdentifierMap);
        }
        parserData.setNonTerminalByIdentifierMap(nonTerminalByIdentifierMap);

        // Copies each state's data into rows keyed by its own identifier, so the order of states
        // does not matter.
        for (int stateIdentifier = 0; stateIdentifier < numberOfState; ++stateIdentifier) {
            final State state = stateMap.stateByIdentifier(stateIdentifier);

            final int fromStateIdentifier = state.getStateIdentifier();
            if (state.isTokenRecognition()) {
                parserData.setTokenRecognition(fromStateIdentifier);
            }

            if (state.isStringTokenRecognition()) {
                parserData.setStringTokenRecognition(fromStateIdentifier);
            }

            // non terminal
            Iterator<Entry<Integer, StateAndWhiteSpaceFlag>> gotoByNonTerminalIterator;
            gotoByNonTerminalIterator = state.gotoByNonTerminalIterator();
            // The false flag fills the regular goto table; the call below fills the token table
            // for the same state.
            this.createGotoTableByNonTerminal(parserData, fromStateIdentifier, gotoByNonTerminalIterator, false);

            gotoByNonTerminalIterator = state.tokenGotoByNonTerminalIterator();
            this.createGotoTableByNonTerminal(parserData, fromStateIdentifier, gotoByNonTerminalIterator, true);

            // terminal
            Iterator<StateByTerminalRange> gotoByTerminalIterator;
            gotoByTerminalIterator = state.gotoByTerminalIterator();
            // Terminal gotos go to a regular table and a token table in the same way, selected by
            // the last argument.
            this.createGotoTableByTerminal(parserData, fromStateIdentifier, gotoByTerminalIterator, false);

            gotoByTerminalIterator = state.tokenGotoByTerminalIterator();
            this.createGotoTableByTerminal(parserData, fromStateIdentifier, gotoByTerminalIterator, true);

            // match list / recognition point
            Iterator<RecognitionPoint> matchListIterator;
            matchListIterator = state.matchListIterator();
            // Regular matches and token matches go to separate ParserData lists, with the same
            // fields copied for each.
            while (matchListIterator.hasNext()) {
                final RecognitionPoint recognitionPoint = matchListIterator.next();
                final int nonTerminalIdentifier = recognitionPoint.getNonTerminalIdentifier();

                final int length = recognitionPoint.getRecognitionPointIndex();

                final int nodeType = recognitionPoint.getNodeType();
                final boolean token = recognitionPoint.isTokenGrammarNode();

                parserData.addMatch(fromStateIdentifier, nonTerminalIdentifier, length, nodeType, token);
            }

            matchListIterator = state.tokenMatchListIterator();
            while (matchListIterator.hasNext()) {
                final RecognitionPoint recognitionPoint = matchListIterator.next();
                final int nonTerminalIdentifier = recognitionPoint.getNonTerminalIdentifier();

                final int length = recognitionPoint.getRecognitionPointIndex();

                final int nodeType = recognitionPoint.getNodeType();
                final boolean token = recognitionPoint.isTokenGrammarNode();

                parserData.addTokenMatch(fromStateIdentifier, nonTerminalIdentifier, length, nodeType, token);
            }

            // Merges both recognition point sets into one sorted set, so a point present in both
            // is stored once and the list follows RecognitionPoint ordering.
            final Set<RecognitionPoint> all = new TreeSet<RecognitionPoint>();
            all.addAll(state.getRecognitionPointSet());
            all.addAll(state.getTokenRecognitionPointSet());

            final List<ParserDataRecognitionPoint> list = new LinkedList<ParserDataRecognitionPoint>();
            for (final RecognitionPoint recognitionPoint : all) {
                final ParserDataRecognitionPoint parserDataRecognitionPoint = recognitionPoint
                        .computeParserDataRecognitionPoint();
                list.add(parserDataRecognitionPoint);
            }

            parserData.setRecognitionPoint(fromStateIdentifier, list);
        }

        for (int index = 0; index < numberOfNonterminal; ++index) {
            // Nonterminal identifiers are offset by FIRST_NON_TERMINAL_IDENTIFIER, so index 0 is that identifier.
            final int nonTerminalIdentifier = NonTerminalMap.FIRST_NON_TERMINAL_IDENTIFIER + index;

            final String nonTerminalMatchClassSimpleName = this.nonTerminalMap
                    .nonTerminalMatchClassSimpleName(nonTerminalIdentifier);

            final String matchClassName;
            // A nonterminal without a simple match class name gets a null class name; otherwise
            // the package prefix is joined with a dot, so package "a.b" and name "X" give "a.b.X".
            if (nonTerminalMatchClassSimpleName == null) {
                matchClassName = null;
            }
            else {
                matchClassName = matchMgrPackageName + '.' + nonTerminalMatchClassSimpleName;
            }

            parserData.setNonTerminalMatchClassName(nonTerminalIdentifier, matchClassName);
        }

        final int rootNonTerminalIdentifier = rootGrammarNode.getNonTerminalIdentifier();
        parserData.setRootNonTerminalIdentifier(rootNonTerminalIdentifier);

        // Called last, after all tables, match class names and the root identifier are set.
        parserData.fixState();

        return parserData;
    }

    /**
     * Adds one terminal goto per range, pointing at the target state's identifier; token picks the
     * table.
     */
    private void createGotoTableByTerminal(final ParserData parserData, final int fromStateIdentifier,
                                           final Iterator<StateByTerminalRange> gotoByTerminalIterator, final boolean token) {
        while (gotoByTerminalIterator.hasNext()) {
            final StateByTerminalRange stateByTerminalRange = gotoByTerminalIterator.next();

            final TerminalCharRange terminalCharRange = stateByTerminalRange.getTerminalCharRange();

            final IState targetState = stateByTerminalRange.getState();
            parserData.addGotoByTerminal(token, fromStateIdentifier, terminalCharRange, targetState.getStateIdentifier());
        }
    }

    /**
     * Adds one nonterminal goto per map entry and passes along whether that nonterminal is a
     * string token, looked up through the nonTerminalMap field.
     */
    private void createGotoTableByNonTerminal(final ParserData parserData, final int fromStateIdentifier,
                                              final Iterator<Entry<Integer, StateAndWhiteSpaceFlag>> gotoByNonTerminalMapIterator, final boolean token) {
        while (gotoByNonTerminalMapIterator.hasNext()) {
            final Entry<Integer, StateAndWhiteSpaceFlag> entry = gotoByNonTerminalMapIterator.next();
            final int nonTerminalIdentifier = entry.getKey().intValue();

            final boolean stringToken = this.nonTerminalMap.nonTerminal(nonTerminalIdentifier).isStringToken();

            final StateAndWhiteSpaceFlag value = entry.getValue();
            final IState targetState = value.getState();
            // The whitespace flag travels with the target identifier in one
            // ToStateAndWhiteSpaceFlag.
            final boolean whiteSpace = value.isWhiteSpace();
            final ToStateAndWhiteSpaceFlag toStateAndWhiteSpaceFlag = new ToStateAndWhiteSpaceFlag(
                    targetState.getStateIdentifier(), whiteSpace);

            parserData.addGotoByNonTerminal(token, stringToken, fromStateIdentifier, nonTerminalIdentifier,
                    toStateAndWhiteSpaceFlag);
        }
    }

    /**
     * Builds a single debug message with one line per nonterminal: its identifier, its name and
     * its two token flags.
     */
    private void logNonTerminalByIdentifierMap(final Map<Integer, NonTerminal> nonTerminalByIdentifierMap) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("non terminal identifier map\n");
        for (final Entry<Integer, NonTerminal> entry : nonTerminalByIdentifierMap.entrySet()) {
            stringBuilder.append(entry.getKey());
            stringBuilder.append(", ");
            final NonTerminal value = entry.getValue();
            stringBuilder.append(value.getName());
            stringBuilder.append(", is token ");
            stringBuilder.append(value.isToken());
            stringBuilder.append(", is string token ");
            stringBuilder.append(value.isStringToken());
            stringBuilder.append('\n');
        }
        _log.debug(stringBuilder.toString());
    }
}
