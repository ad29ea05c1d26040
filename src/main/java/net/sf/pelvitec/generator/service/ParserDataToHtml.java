package net.sf.pelvitec.generator.service;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.data.FromNonTerminalEntry;
import net.sf.pelvitec.parser.entity.data.FromTerminalEntry;
import net.sf.pelvitec.parser.entity.data.GotoByNonTerminalEntry;
import net.sf.pelvitec.parser.entity.data.GotoByTerminalEntry;
import net.sf.pelvitec.parser.entity.data.MatchEntry;
import net.sf.pelvitec.parser.entity.data.MatchEntrySet;
import net.sf.pelvitec.parser.entity.data.NonTerminal;
import net.sf.pelvitec.parser.entity.data.Pair;
import net.sf.pelvitec.parser.entity.data.ParserData;
import net.sf.pelvitec.parser.entity.data.ParserDataRecognitionPoint;
import net.sf.pelvitec.parser.entity.data.StateRecognitionPointList;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;
import net.sf.pelvitec.parser.entity.data.ToStateAndWhiteSpaceFlag;

/**
 * Converts to HTML the given {@code ParserData}.
 *
 * @see ParserData
 */
public final class ParserDataToHtml {

    /**
     * HTML tag opening a list; each use is paired with UL_END.
     */
    private static final String UL_BEGIN = "<ul>\n";
    /**
     * html tag.
     */
    private static final String UL_END = "</ul>\n";

    /**
     * Built eagerly. The instance holds only the escape table, which is filled in the constructor
     * and only read afterwards.
     */
    private static final ParserDataToHtml INSTANCE = new ParserDataToHtml();

    /**
     * empty string constant.
     */
    private static final String EMPTY_STR = "";

    /**
     * ascii codes for HTML codes.
     */
    private final String[] asciiHtmlCodes;

    /**
     * singleton.
     *
     * @return the single instance
     */
    public static ParserDataToHtml getInstance() {

        return INSTANCE;
    }


    /**
     * private constructor.
     */
    private ParserDataToHtml() {
        // One slot per printable ASCII char 0x20..0x7E (95 slots), indexed by c - 0x20. For
        // example, '<' is 0x3C and sits at index 0x1C, and '&' is 0x26 at index 6.
        asciiHtmlCodes = new String[0x5F]; // 0x20 -> 0x7E
        for (char c = 0x20; c < 0x7F; c++) {
            // Default is the char itself. The replacements below overwrite the few that need an
            // HTML entity.
            asciiHtmlCodes[c - 0x20] = String.valueOf(c);
        }

        // replace space code to &#32;
        asciiHtmlCodes[0] = "&#32;";

        // replace double quote code "
        asciiHtmlCodes[2] = "&quot;";

        // replace  &
        asciiHtmlCodes[6] = "&amp;";

        // replace  <
        asciiHtmlCodes[0x1C] = "&lt;";

        // replace  >
        asciiHtmlCodes[0x1E] = "&gt;";
    }

    /**
     * Creates html file.
     *
     * @param parserData data to parse
     * @param htmlResult where to write html
     * @throws java.io.IOException on istream failure
     * @throws java.io.UnsupportedEncodingException if there is an unsupported encoding
     */
    public void generateHtml(final ParserData parserData, final File htmlResult) throws IOException {
        // The file is created or truncated here, before any content is generated.
        final FileOutputStream fos = new FileOutputStream(htmlResult);
        final OutputStreamWriter outputStreamWriter;
        try {
            // UTF8 matches the charset declared in the header meta tag. Change both together.
            outputStreamWriter = new OutputStreamWriter(fos, "UTF8");
        } catch (final UnsupportedEncodingException exception) {
            try {
                // The stream must be closed here, since no writer exists yet to close it.
                fos.close();
            } catch (final IOException closeException) {
                // ignored, the original exception is rethrown
            }
            throw exception;
        }
        final BufferedWriter bw = new BufferedWriter(outputStreamWriter);
        try {
            generateHtml(parserData, bw);
        } catch (final IOException exception) {
            try {
                // Closing the BufferedWriter also closes the OutputStreamWriter and the file
                // stream beneath it. A failure while closing is dropped so the generation error
                // reaches the caller.
                bw.close();
            } catch (final IOException closeException) {
                // ignored, the original exception is rethrown
            }
            throw exception;
        }
        // On success this close flushes the buffered output. Without it, the end of the file may
        // never be written.
        bw.close();
    }

    /**
     * Creates html file.
     *
     * @param parserData data to parse
     * @param bw where to write html
     * @throws java.io.IOException on io failure
     */
    private void generateHtml(final ParserData parserData, final BufferedWriter bw) throws IOException {

        // Order matters: the header opens html, body and a monospace span, and writeTailer closes
        // them. Both sections must be written in between.
        writeHeader(bw);

        writeLexerStates(parserData, bw);

        writeParserStates(parserData, bw);

        writeTailer(bw);
    }

    /**
     * Lexer writer.
     *
     * @param parserData the data
     * @param bw writer
     * @throws java.io.IOException
     */
    private void writeLexerStates(final ParserData parserData, final BufferedWriter bw) throws IOException {

        final Map<Integer, NonTerminal> nonTerminalNameMap = parserData.getNonTerminalByIdentifierMap();
        final GotoByTerminalEntry[] lexerGotoByTerminalTable = parserData.getLexerGotoByTerminalTable();
        final int[][] lexerMatchedNonTerminalIdentifier = parserData.getLexerMatchedNonTerminalIdentifier();

        // The lexer state count comes from the goto table. The lexer match table must be at least
        // as long, because it is indexed by the same state number.
        final int numberOfState = lexerGotoByTerminalTable.length;
        bw.write("<h1>LEXER</h1>\n");
        for (int stateNumber = 0; stateNumber < numberOfState; stateNumber++) {
            // Each state is assembled in memory and written in one call.
            final StringBuilder builder = new StringBuilder();
            // Lexer anchors use the "lexstate" prefix and parser anchors use "state". This keeps
            // the two numbering spaces from colliding inside one page.
            builder.append("<a name=\"lexstate").append(stateNumber);
            builder.append("\"></a><span style=\"font-weight: bold; text-decoration: underline;\">state #");
            builder.append(stateNumber);
            builder.append("</span><br><br>\n");
            builder.append("goto by terminal:<br>\n");
            builder.append(UL_BEGIN);

            final GotoByTerminalEntry gotoByTerminalEntry = lexerGotoByTerminalTable[stateNumber];
            final Map<TerminalCharRange, Integer> gotoByTerminalMap = gotoByTerminalEntry.getGotoByLongRangeMap();
            writeLexGotoByTerminal(builder, gotoByTerminalMap);
            builder.append(UL_END);

            builder.append("match:<br>\n");
            builder.append(UL_BEGIN);
            // Each lexer state holds an array of matched non-terminal identifiers. An empty array
            // yields an empty list.
            final int[] matchedNonTerminalIdentifiers = lexerMatchedNonTerminalIdentifier[stateNumber];
            writeLexMatch(builder, matchedNonTerminalIdentifiers, nonTerminalNameMap);
            builder.append(UL_END);

            bw.write(builder.toString());
        }
    }

    /**
     * Parser states writer.
     *
     * @param parserData the ParserData
     * @param bw writer
     * @throws java.io.IOException if error
     */
    private void writeParserStates(final ParserData parserData, final BufferedWriter bw) throws IOException {

        final Map<Integer, NonTerminal> nonTerminalNameMap = parserData.getNonTerminalByIdentifierMap();
        final GotoByNonTerminalEntry[] gotoByNonTerminalEntries = parserData.getGotoByNonTerminalTable();
        final GotoByNonTerminalEntry[] tokenGotoByNonTerminalEntries = parserData.getTokenGotoByNonTerminalTable();
        final GotoByTerminalEntry[] gotoByTerminalEntries = parserData.getGotoByTerminalTable();
        final GotoByTerminalEntry[] tokenGotoByTerminalEntries = parserData.getTokenGotoByTerminalTable();
        final boolean[] tokenRecognition = parserData.getTokenRecognition();
        final boolean[] stringTokenRecognition = parserData.getStringTokenRecognition();

        final MatchEntrySet[] matchEntrySets = parserData.getMatchTable();
        final MatchEntrySet[] tokenMatchEntrySets = parserData.getTokenMatchTable();
        final StateRecognitionPointList[] stateRecognitionPointLists = parserData.getByStateRecognitionPointList();

        // Every per-state parser array read below is indexed by stateNumber, so each must hold at
        // least numberOfState entries.
        final int numberOfState = parserData.getNumberOfState();

        final FromNonTerminalEntry[] fromNonTerminalEntries = new FromNonTerminalEntry[numberOfState];
        final FromTerminalEntry[] fromTerminalEntries = new FromTerminalEntry[numberOfState];

        // The "from" lists must be built before any state is written. A state's incoming
        // transitions can come from any state, including ones with a higher number.
        createFromState(numberOfState, gotoByNonTerminalEntries, tokenGotoByNonTerminalEntries, gotoByTerminalEntries,
                tokenGotoByTerminalEntries, fromNonTerminalEntries, fromTerminalEntries);

        bw.write("<h1>PARSER</h1>\n");
        for (int stateNumber = 0; stateNumber < numberOfState; stateNumber++) {
            // The token and string-token flags only add labels to the state title; they do not
            // change which tables are written.
            writeState(tokenRecognition[stateNumber], stringTokenRecognition[stateNumber], bw, nonTerminalNameMap, gotoByNonTerminalEntries[stateNumber],
                    tokenGotoByNonTerminalEntries[stateNumber], gotoByTerminalEntries[stateNumber],
                    tokenGotoByTerminalEntries[stateNumber], matchEntrySets[stateNumber],
                    tokenMatchEntrySets[stateNumber], stateNumber,
                    fromNonTerminalEntries[stateNumber], fromTerminalEntries[stateNumber],
                    stateRecognitionPointLists[stateNumber]);
        }
    }

    /**
     * create state transition (from information).
     *
     * @param numberOfState number of states
     * @param gotoByNonTerminalEntries goto non terminal
     * @param tokenGotoByNonTerminalEntries goto non terminal
     * @param gotoByTerminalEntries goto terminal
     * @param tokenGotoByTerminalEntries goto  terminal
     * @param fromNonTerminalEntries result from non terminal
     * @param fromTerminalEntries resultfrom  terminal
     */
    private void createFromState(final int numberOfState, final GotoByNonTerminalEntry[] gotoByNonTerminalEntries,
                                 final GotoByNonTerminalEntry[] tokenGotoByNonTerminalEntries,
                                 final GotoByTerminalEntry[] gotoByTerminalEntries,
                                 final GotoByTerminalEntry[] tokenGotoByTerminalEntries,
                                 final FromNonTerminalEntry[] fromNonTerminalEntries,
                                 final FromTerminalEntry[] fromTerminalEntries) {
        // Every entry is allocated up front, because a transition may target a state whose loop
        // iteration has not run yet.
        for (int stateNumber = 0; stateNumber < numberOfState; stateNumber++) {
            fromNonTerminalEntries[stateNumber] = new FromNonTerminalEntry();
            fromTerminalEntries[stateNumber] = new FromTerminalEntry();
        }

        for (int stateNumber = 0; stateNumber < numberOfState; stateNumber++) {
            GotoByNonTerminalEntry gotoByNonTerminalEntry = gotoByNonTerminalEntries[stateNumber];
            Map<Integer, ToStateAndWhiteSpaceFlag> gotoByNonTerminalMap = gotoByNonTerminalEntry.getGotoMap();
            updateFromNonTerminalEntries(stateNumber, gotoByNonTerminalMap, fromNonTerminalEntries);

            // Normal and token goto tables feed the same from entries, so a state's "from" list
            // mixes both kinds of incoming transition.
            gotoByNonTerminalEntry = tokenGotoByNonTerminalEntries[stateNumber];
            gotoByNonTerminalMap = gotoByNonTerminalEntry.getGotoMap();
            updateFromNonTerminalEntries(stateNumber, gotoByNonTerminalMap, fromNonTerminalEntries);

            GotoByTerminalEntry gotoByTerminalEntry = gotoByTerminalEntries[stateNumber];
            Map<TerminalCharRange, Integer> gotoByTerminalMap = gotoByTerminalEntry.getGotoByLongRangeMap();
            updateFromTerminalEntries(stateNumber, gotoByTerminalMap, fromTerminalEntries);

            gotoByTerminalEntry = tokenGotoByTerminalEntries[stateNumber];
            gotoByTerminalMap = gotoByTerminalEntry.getGotoByLongRangeMap();
            updateFromTerminalEntries(stateNumber, gotoByTerminalMap, fromTerminalEntries);
        }
    }

    /**
     * Adds a new transition entry to entries.
     *
     * @param stateNumber       current state number
     * @param gotoByTerminalMap current transitions
     * @param fromTerminalEntries  global transition entries
     */
    private void updateFromTerminalEntries(final int stateNumber, final Map<TerminalCharRange, Integer> gotoByTerminalMap, final FromTerminalEntry[] fromTerminalEntries) {

        for (Map.Entry<TerminalCharRange, Integer> entry : gotoByTerminalMap.entrySet()) {
            final TerminalCharRange terminalCharRange = entry.getKey();
            final int toState = entry.getValue();
            // Inverts the goto table: state S going to T by range R is recorded on T as (S, R).
            // toState must lie in 0..numberOfState-1, or the array access throws.
            fromTerminalEntries[toState].addFrom(stateNumber, terminalCharRange);
        }
    }

    /**
     * Adds a new transition entry to entries.
     *
     * @param stateNumber          current state number
     * @param gotoByNonTerminalMap current transitions
     * @param fromNonTerminalEntries   global transition entries
     */
    private void updateFromNonTerminalEntries(final int stateNumber, final Map<Integer, ToStateAndWhiteSpaceFlag> gotoByNonTerminalMap, final FromNonTerminalEntry[] fromNonTerminalEntries) {

        for (Map.Entry<Integer, ToStateAndWhiteSpaceFlag> entry : gotoByNonTerminalMap.entrySet()) {
            final int grammarSymbol = entry.getKey();
            final ToStateAndWhiteSpaceFlag value = entry.getValue();
            final int toState = value.getToState();
            // Same inversion for non-terminals. Only the target state is kept; the white-space
            // flag is not part of the from entry.
            fromNonTerminalEntries[toState].addFrom(stateNumber, grammarSymbol);
        }
    }

    /**
     * Writes header to buffered writer.
     *
     * @param bw the buffered writer
     * @throws java.io.IOException in case of I/O failure
     */
    private void writeHeader(final BufferedWriter bw) throws IOException {
        // The declared charset must stay in step with the writer encoding set in
        // generateHtml(ParserData, File).
        bw.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n"
                + "<html>\n" + "<head>\n"
                + "  <meta content=\"text/html;charset=UTF-8\" http-equiv=\"Content-Type\">\n"
                + "  <title>parser data</title>\n" + "  <meta content=\"description\" name=\"parser data\">\n"
                + "</head>\n" + "<body>\n" + "<span style=\"font-family: monospace;\">\n");
    }

    /**
     * Writes a string representing a state.
     *
     * @param nonTerminalNameMap the name map
     * @param bw the buffered writer
     * @param gotoByNonTerminalEntry goto map
     * @param tokenGotoByNonTerminalEntry   the token goto map
     * @param gotoByTerminalEntry the terminal goto map
     * @param tokenGotoByTerminalEntry  the token terminal goto map
     * @param matchEntrySet the match map
     * @param tokenMatchEntrySet    the match recognize token map
     * @param stateNumber     the state number
     * @param fromNonTerminalEntry from non terminal symbol goto data
     * @param fromTerminalEntry  from terminal symbol goto data
     * @param stateRecognitionPointList the recognize point recognition
     * @param tokenRecognition is a State a term recognition ?
     * @param stringTokenRecognition is a State a string constant recognition ?
     * @throws java.io.IOException in case of I/O failure
     */
    private void writeState(final boolean tokenRecognition, final boolean stringTokenRecognition, final BufferedWriter bw, final Map<Integer, NonTerminal> nonTerminalNameMap,
            final GotoByNonTerminalEntry gotoByNonTerminalEntry,
            final GotoByNonTerminalEntry tokenGotoByNonTerminalEntry,
            final GotoByTerminalEntry gotoByTerminalEntry,
            final GotoByTerminalEntry tokenGotoByTerminalEntry,
            final MatchEntrySet matchEntrySet, final MatchEntrySet tokenMatchEntrySet,
            final int stateNumber, final FromNonTerminalEntry fromNonTerminalEntry,
            final FromTerminalEntry fromTerminalEntry,
            final StateRecognitionPointList stateRecognitionPointList) throws IOException {
        final StringBuilder builder = new StringBuilder();
        builder.append("<a name=\"state").append(stateNumber);
        builder.append("\"></a><span style=\"font-weight: bold; text-decoration: underline;\">state #");
        builder.append(stateNumber);

        if (tokenRecognition) {
            builder.append(" (token)");
        }

        if (stringTokenRecognition) {
            builder.append(" (string token)");
        }

        builder.append("</span><br><br>\n");

        builder.append("<div style=\"margin-left: 40px;\">\n");
        builder.append("goto by non terminal:<br>\n");
        builder.append(UL_BEGIN);

        Map<Integer, ToStateAndWhiteSpaceFlag> gotoByNonTerminalMap = gotoByNonTerminalEntry.getGotoMap();
        writeGotoByNonTerminal(nonTerminalNameMap, builder, gotoByNonTerminalMap);
        builder.append(UL_END);

        builder.append("token goto by non terminal:<br>\n");
        builder.append(UL_BEGIN);

        gotoByNonTerminalMap = tokenGotoByNonTerminalEntry.getGotoMap();
        writeGotoByNonTerminal(nonTerminalNameMap, builder, gotoByNonTerminalMap);
        builder.append(UL_END);

        builder.append("goto by terminal:<br>\n");
        builder.append(UL_BEGIN);

        Map<TerminalCharRange, Integer> gotoByTerminalMap = gotoByTerminalEntry.getGotoByLongRangeMap();
        writeGotoByTerminal(builder, gotoByTerminalMap);
        builder.append(UL_END);

        builder.append("token goto by terminal:<br>\n");
        builder.append(UL_BEGIN);

        gotoByTerminalMap = tokenGotoByTerminalEntry.getGotoByLongRangeMap();
        writeGotoByTerminal(builder, gotoByTerminalMap);
        builder.append(UL_END);

        builder.append("non token match:<br>\n");

        Set<MatchEntry> nonTerminalMatchSet = matchEntrySet.getNonTerminalMatchSet();
        writeMatch(nonTerminalMatchSet, nonTerminalNameMap, builder);

        builder.append("token match:<br>\n");
        nonTerminalMatchSet = tokenMatchEntrySet.getNonTerminalMatchSet();
        writeMatch(nonTerminalMatchSet, nonTerminalNameMap, builder);

        builder.append("from<br>\n");
        builder.append(UL_BEGIN);

        List<Pair<Integer, Integer>> listFromNonTerminal = fromNonTerminalEntry.getList();
        for (final Pair<Integer, Integer> currentPair : listFromNonTerminal) {

            final int fromStateNumber = currentPair.getMemberA();
            final int grammarSymbol = currentPair.getMemberB();

            builder.append("<li><a href=\"#state");
            builder.append(fromStateNumber);
            builder.append("\">state #");
            builder.append(fromStateNumber);
            builder.append("</a> by non terminal ");
            // The grammar symbol must be a key of nonTerminalNameMap; an unknown identifier makes
            // get return null and getName throws.
            builder.append(nonTerminalNameMap.get(grammarSymbol).getName());
            builder.append(" </li>\n");
        }

        List<Pair<Integer, TerminalCharRange>> listFromTerminal = fromTerminalEntry.getList();
        for (final Pair<Integer, TerminalCharRange> currentPair : listFromTerminal) {

            final int fromStateNumber = currentPair.getMemberA();
            final TerminalCharRange terminalCharRange = currentPair.getMemberB();
            builder.append("<li><a href=\"#state");
            builder.append(fromStateNumber);
            builder.append("\">state #");
            builder.append(fromStateNumber);
            builder.append("</a> by terminal ");
            // Terminal ranges are escaped because their text may contain '<', '>', '&' or '"'.
            builder.append(stringToHtml(terminalCharRange.toString()));
            builder.append(" </li>\n");
        }

        builder.append(UL_END);

        builder.append("rule recognition:<br>\n");
        builder.append(UL_BEGIN);

        writeRecognition(nonTerminalNameMap, builder, stateRecognitionPointList);
        builder.append(UL_END);

        builder.append("</div>\n");

        bw.write(builder.toString());
    }

    /**
     * Writes match to buffered writer.
     *
     * @param set the matches
     * @param nonTerminalNameMap the name map
     * @param builder the out string
     */
    private void writeMatch(final Set<MatchEntry> set, final Map<Integer, NonTerminal> nonTerminalNameMap,
            final StringBuilder builder) {
        // writeMatch opens and closes its own list, unlike the goto writers, which expect the
        // caller to wrap them.
        builder.append(UL_BEGIN);
        for (final MatchEntry entry : set) {

            final int identifier = entry.getMatchedNonTerminalIdentifier();
            final NonTerminal nonTerminal = nonTerminalNameMap.get(identifier);

            builder.append("<li>\n");
            builder.append(nonTerminal.getName());
            // The token and string-token labels come from the non-terminal definition, not from
            // the match entry.
            if (nonTerminal.isToken()) {
                builder.append(" (token)");
            }

            if (nonTerminal.isStringToken()) {
                builder.append(" (string token)");
            }

            builder.append(' ');
            // The node type is used as an ordinal of EnumNodeType. A value outside
            // 0..values().length-1 throws.
            builder.append(EnumNodeType.values()[entry.getNodeType()]);
            builder.append("</li>\n");
        }

        builder.append(UL_END);
    }

    /**
     * Writes lexer match to buffered writer.
     *
     * @param builder   the out string
     * @param matched            match identifier
     * @param nonTerminalNameMap the name map
     */
    private void writeLexMatch(final StringBuilder builder, final int[] matched, final Map<Integer, NonTerminal> nonTerminalNameMap) {
        for (final int identifier : matched) {

            final NonTerminal nonTerminal = nonTerminalNameMap.get(identifier);

            builder.append("<li>\n");
            builder.append(nonTerminal.getName());
            builder.append("</li>\n");
        }
    }

    /**
     * Writes Goto by terminal to buffered writer.
     *
     * @param builder   the out string
     * @param gotoByTerminalMap the goto map
     */
    private void writeGotoByTerminal(final StringBuilder builder, final Map<TerminalCharRange, Integer> gotoByTerminalMap) {
        for (final Map.Entry<TerminalCharRange, Integer> entry : gotoByTerminalMap.entrySet()) {
            final TerminalCharRange terminalCharRange = entry.getKey();
            final int toState = entry.getValue();
            builder.append("<li>by ");
            builder.append(stringToHtml(terminalCharRange.toString()));
            builder.append(" goto <a href=\"#state");
            builder.append(toState);
            builder.append("\">state #");
            builder.append(toState);
            builder.append("</a></li>\n");
        }
    }

    /**
     * Writes Goto by terminal to buffered writer.
     *
     * @param builder   the out string
     * @param gotoByTerminalMap the goto map
     */
    private void writeLexGotoByTerminal(final StringBuilder builder, final Map<TerminalCharRange, Integer> gotoByTerminalMap) {
        for (final Map.Entry<TerminalCharRange, Integer> entry : gotoByTerminalMap.entrySet()) {
            final TerminalCharRange terminalCharRange = entry.getKey();
            final int toState = entry.getValue();
            builder.append("<li>by ");
            builder.append(stringToHtml(terminalCharRange.toString()));
            // Lexer transitions link to "#lexstate"; writeGotoByTerminal links to "#state".
            // Swapping them would send links into the wrong section.
            builder.append(" goto <a href=\"#lexstate");
            builder.append(toState);
            builder.append("\">state #");
            builder.append(toState);
            builder.append("</a></li>\n");
        }
    }

    /**
     * Writes Goto by non terminal to buffered writer.
     *
     * @param builder   the out string
     * @param gotoByNonTerminalMap the goto map
     * @param nonTerminalNameMap the name map
     */
    private void writeGotoByNonTerminal(final Map<Integer, NonTerminal> nonTerminalNameMap, final StringBuilder builder,
            final Map<Integer, ToStateAndWhiteSpaceFlag> gotoByNonTerminalMap) {
        for (final Map.Entry<Integer, ToStateAndWhiteSpaceFlag> entry : gotoByNonTerminalMap.entrySet()) {
            final int grammarSymbol = entry.getKey();
            final ToStateAndWhiteSpaceFlag value = entry.getValue();
            final int toState = value.getToState();
            final boolean whiteSpace = value.isWhiteSpace();

            final NonTerminal nonTerminal = nonTerminalNameMap.get(grammarSymbol);
            builder.append("<li>by ");
            builder.append(nonTerminal.getName());

            if (nonTerminal.isToken()) {
                builder.append(" (token)");
            }

            if (nonTerminal.isStringToken()) {
                builder.append(" (string token)");
            }

            // Marks transitions whose ToStateAndWhiteSpaceFlag has the white-space flag set.
            if (whiteSpace) {
                builder.append(" (as white space)");
            }

            builder.append(" goto <a href=\"#state");
            builder.append(toState);
            builder.append("\">state #");
            builder.append(toState);
            builder.append("</a></li>\n");
        }
    }

    /**
     * Write Rule Recognition to buffered writer.
     *
     * @param builder   the out string
     * @param nonTerminalNameMap the name map
     * @param stateRecognitionPointList the recognition rule
     */
    private void writeRecognition(final Map<Integer, NonTerminal> nonTerminalNameMap, final StringBuilder builder,
            final StateRecognitionPointList stateRecognitionPointList) {
        final List<ParserDataRecognitionPoint> list = stateRecognitionPointList.getList();
        // This list sits inside the one the caller opens, so recognition points render one level
        // deeper.
        builder.append(UL_BEGIN);
        for (final ParserDataRecognitionPoint recognitionPoint : list) {

            builder.append("<li>");

            final int identifier = recognitionPoint.getDefinedNonTerminalIdentifier();
            String name = nonTerminalNameMap.get(identifier).getName();
            final boolean token = recognitionPoint.isToken();

            // Token recognition points show their defined non-terminal in brackets, for example
            // "[X] : ...".
            if (token) {
                builder.append('[');
            }

            builder.append(name);

            if (token) {
                builder.append(']');
            }

            builder.append(" :");
            final int recognitionPointIndex = recognitionPoint.getRecognitionPointIndex();
            final int[] rightPart = recognitionPoint.getRightPart();
            final boolean concat = recognitionPoint.isConcat();

            int index = 0;
            for (final int rightIdentifier : rightPart) {
                builder.append(' ');
                // In a concatenation only the recognition point gets a dot. Otherwise every
                // element is an alternative and each gets a dot. For example, rightPart [A, B]
                // with index 1 shows "X : A .B" when concatenated and "X : .A | .B" when not.
                if (!concat || (index == recognitionPointIndex)) {
                    builder.append('.');
                }

                // -1 stands for a terminal in the right part
                if (rightIdentifier == -1) {
                    // Goes through stringToHtml so the angle brackets become &lt; and &gt;.
                    // Unescaped, the browser would take "<terminal>" for a tag and show nothing.
                    builder.append(stringToHtml("<terminal>"));
                } else {
                    name = nonTerminalNameMap.get(rightIdentifier).getName();
                    builder.append(name);
                }
                // The " |" separator goes between alternatives only, never after the last
                // element.
                if ((!concat) && (index != rightPart.length - 1)) {
                    builder.append(" |");
                }

                index++;
            }

            // After the loop, index equals rightPart.length. A trailing dot means the recognition
            // point is past the last element, as in "X : A B .".
            if (index == recognitionPointIndex) {
                builder.append(" .");
            }

            builder.append("</li>");
        }

        builder.append(UL_END);
    }

    /**
     * Writes tailer to buffered writer.
     *
     * @param bw the buffered writer
     * @throws java.io.IOException in case of I/O failure
     */
    private void writeTailer(final BufferedWriter bw) throws IOException {
        // Closes the span, body and html opened by writeHeader.
        bw.write("</span>\n" + "</body>\n" + "</html>\n");
    }

    /**
     * string to HTML converter.
     *
     * @param string the string to convert
     * @return string with HTML codes
     */
    private String stringToHtml(final String string) {
        // Doubling the length is only an initial capacity guess. Entities such as "&quot;" are
        // longer, and the builder grows as needed.
        final StringBuilder builder = new StringBuilder(string.length() * 2);
        for (int i = 0; i < string.length(); i++) {
            builder.append(charToHtml(string.charAt(i)));
        }
        return builder.toString();
    }

    /**
     * char to HTML converter.
     *
     * @param c the char to convert
     * @return char with HTML codes
     */
    private String charToHtml(final char c) {
        final String charToHtml;
        // Only the printable range 0x20..0x7E has a table slot; anything else would index outside
        // asciiHtmlCodes.
        if ((c >= 0x20) && (c < 0x7F)) {
            charToHtml = asciiHtmlCodes[c - 0x20]; // printable ascii
        } else {
            // Chars below 0x20, DEL and anything above 0x7E map to the empty string, so tabs,
            // newlines and non-ASCII chars are dropped from the output rather than escaped.
            charToHtml = EMPTY_STR; // not printable ascii
        }
        return charToHtml;
    }

}
