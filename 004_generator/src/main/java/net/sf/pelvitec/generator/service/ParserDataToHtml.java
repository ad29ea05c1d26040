/*
 * Renders a parser's state tables as one UTF-8 HTML page with an anchored section for each state.
 * The public generateHtml opens the file and wraps it in a buffered writer. The private
 * generateHtml writes a header, then builds incoming ("from") edges for every state by scanning
 * all four goto tables, then writes each state's section, then writes the closing tags. Each
 * section lists outgoing gotos, matched non terminals, incoming edges and rule recognition points,
 * linked through "#stateN" anchors. Character ranges go through a per-character escape table that
 * the private constructor builds once for the shared instance.
 */
package net.sf.pelvitec.generator.service;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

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
 * Generate HTML description of parser data.
 */
public final class ParserDataToHtml {

    /**
     * Created eagerly as the only instance. Its escape table is filled only in the constructor,
     * and every other field used while generating is a local variable.
     */
    private static final ParserDataToHtml INSTANCE = new ParserDataToHtml();
    /** empty string */
    private static final String EMPTY_STR = "";
    /**
     * an index of array is the ASCII code of a character minus the space code,
     * an element is corresponded to an escape sequence for HTML.
     */
    private final String[] asciiHtmlCodes;

    /**
     * Get instance.
     * @return an instance of this class
     */
    public static ParserDataToHtml getInstance() {
        return INSTANCE;
    }

    private ParserDataToHtml() {
        // 95 slots cover printable ASCII from space (32) through 126, because 127 - 32 = 95.
        this.asciiHtmlCodes = new String[95];

        // Each printable character first maps to itself. For example, 'A' (65) is stored at index
        // 33 as "A".
        for (char ch = ' '; ch < 127; ch++) {
            this.asciiHtmlCodes[ch - ' '] = String.valueOf(ch);
        }

        // Only these four characters are replaced with entities. Every other printable character,
        // including the apostrophe, is written unchanged.
        this.asciiHtmlCodes['"' - ' '] = "&quot;";
        this.asciiHtmlCodes['&' - ' '] = "&amp;";
        this.asciiHtmlCodes['<' - ' '] = "&lt;";
        this.asciiHtmlCodes['>' - ' '] = "&gt;";
    }

    /**
     * Generate HTML.
     * @param data parser's data, not <code>null</code>
     * @param file file, not <code>null</code>
     * @throws IOException in case of i/o error
     */
    public void generateHtml(final ParserData data, final File file) throws IOException {
        // The stream is opened before the writer exists, so if the writer cannot be created the
        // stream has to be closed here by hand.
        FileOutputStream os = new FileOutputStream(file);

        OutputStreamWriter writer;
        try {
            // "UTF8" is a charset alias that Java accepts. It matches the charset declared in the
            // page's meta tag.
            writer = new OutputStreamWriter(os, "UTF8");
        } catch (UnsupportedEncodingException exception) {
            try {
                // A failure while closing is ignored so that the encoding exception is the one
                // rethrown.
                os.close();
            } catch (IOException ex) {
                // ignore
            }
            throw exception;
        }
        BufferedWriter bufferedWriter = new BufferedWriter(writer);
        try {
            // If writing fails, the buffered writer is closed, which also closes the wrapped
            // writer and stream. Its own close error is swallowed so that the write error
            // propagates.
            generateHtml(data, bufferedWriter);
        } catch (IOException exception) {
            try {
                bufferedWriter.close();
            } catch (IOException ex) {
                // ignore
            }
            throw exception;
        }
        // Closing flushes the buffered text. Without this call, the end of the page could stay in
        // the buffer and never reach the file.
        bufferedWriter.close();
    }

    /**
     * Output order is header, then one section per state in increasing state number, then the
     * closing tags.
     */
    private void generateHtml(final ParserData data, final BufferedWriter bufferedWriter) throws IOException {
        writeHeader(bufferedWriter);

        // Every identifier found in the goto, match, from and recognition data is looked up in
        // this map to get a name, so each one must be a key here.
        Map<Integer, NonTerminal> nonTerminalNameMap = data.getNonTerminalByIdentifierMap();

        GotoByNonTerminalEntry[] gotoByNonTerminalEntries = data.getGotoByNonTerminalTable();
        GotoByNonTerminalEntry[] tokenGotoByNonTerminalEntries = data.getTokenGotoByNonTerminalTable();
        GotoByTerminalEntry[] gotoByTerminalEntries = data.getGotoByTerminalTable();
        GotoByTerminalEntry[] tokenGotoByTerminalEntries = data.getTokenGotoByTerminalTable();
        // These arrays are read at index i for every state without checks. Each must have at least
        // numberOfState elements, and none of those elements may be null.
        boolean[] tokenRecognition = data.getTokenRecognition();
        MatchEntrySet[] matchEntrySets = data.getMatchTable();
        MatchEntrySet[] tokenMatchEntrySets = data.getTokenMatchTable();
        StateRecognitionPointList[] stateRecognitionPointLists = data.getByStateRecognitionPointList();

        int numberOfState = data.getNumberOfState();

        // Incoming edges are built before any state is written. A state's "from" list depends on
        // the goto tables of all states, including states with higher numbers that have not been
        // written yet.
        FromNonTerminalEntry[] fromNonTerminalEntries = new FromNonTerminalEntry[numberOfState];
        FromTerminalEntry[] fromTerminalEntries = new FromTerminalEntry[numberOfState];

        createFromState(numberOfState, gotoByNonTerminalEntries, tokenGotoByNonTerminalEntries,
            gotoByTerminalEntries, tokenGotoByTerminalEntries, fromNonTerminalEntries, fromTerminalEntries);

        for (int i = 0; i < numberOfState; i++) {
            writeState(tokenRecognition[i], bufferedWriter, nonTerminalNameMap, gotoByNonTerminalEntries[i],
                tokenGotoByNonTerminalEntries[i], gotoByTerminalEntries[i], tokenGotoByTerminalEntries[i],
                matchEntrySets[i], tokenMatchEntrySets[i], i, fromNonTerminalEntries[i], fromTerminalEntries[i],
                stateRecognitionPointLists[i]);
        }

        writeTailer(bufferedWriter);
    }

    /**
     * Two passes are needed. The first gives every state an empty entry, so that the second pass
     * can add an incoming edge to any target state, including one with a higher number than the
     * source being scanned.
     */
    private void createFromState(final int numberOfState, final GotoByNonTerminalEntry[] gotoByNonTerminalEntries,
            final GotoByNonTerminalEntry[] tokenGotoByNonTerminalEntries,
            final GotoByTerminalEntry[] gotoByTerminalEntries, final GotoByTerminalEntry[] tokenGotoByTerminalEntries,
            final FromNonTerminalEntry[] fromNonTerminalEntries, final FromTerminalEntry[] fromTerminalEntries) {

        for (int i = 0; i < numberOfState; i++) {
            fromNonTerminalEntries[i] = new FromNonTerminalEntry();
            fromTerminalEntries[i] = new FromTerminalEntry();
        }

        for (int i = 0; i < numberOfState; i++) {
            GotoByNonTerminalEntry gotoByNonTerminalEntry = gotoByNonTerminalEntries[i];
            Map<Integer, ToStateAndWhiteSpaceFlag> gotoByNonTerminalMap = gotoByNonTerminalEntry.getGotoMap();

            // The plain and token non-terminal tables feed the same incoming entry. As a result,
            // the "from" list does not show which table an edge came from.
            updateFromNonTerminalEntries(i, gotoByNonTerminalMap, fromNonTerminalEntries);

            gotoByNonTerminalEntry = tokenGotoByNonTerminalEntries[i];
            gotoByNonTerminalMap = gotoByNonTerminalEntry.getGotoMap();

            updateFromNonTerminalEntries(i, gotoByNonTerminalMap, fromNonTerminalEntries);

            GotoByTerminalEntry gotoByTerminalEntry = gotoByTerminalEntries[i];
            Map<TerminalCharRange, Integer> gotoByTerminalMap = gotoByTerminalEntry.getGotoMap();

            updateFromTerminalEntries(i, gotoByTerminalMap, fromTerminalEntries);

            gotoByTerminalEntry = tokenGotoByTerminalEntries[i];
            gotoByTerminalMap = gotoByTerminalEntry.getGotoMap();

            updateFromTerminalEntries(i, gotoByTerminalMap, fromTerminalEntries);
        }
    }

    /**
     * Each transition "fromState --range--> nextState" is recorded on the target as the pair
     * (fromState, range). nextState must lie in 0 to numberOfState - 1, or the array access
     * throws.
     */
    private void updateFromTerminalEntries(final int fromState, final Map<TerminalCharRange, Integer> gotoByTerminalMap,
            final FromTerminalEntry[] fromTerminalEntries) {
        Set<Entry<TerminalCharRange, Integer>> gotoByTerminalSet = gotoByTerminalMap.entrySet();
        for (Entry<TerminalCharRange, Integer> entry : gotoByTerminalSet) {
            TerminalCharRange range = entry.getKey();
            int nextState = entry.getValue();

            fromTerminalEntries[nextState].addFrom(fromState, range);
        }
    }

    /**
     * Works like updateFromTerminalEntries, but keys on the non-terminal identifier. Only the
     * target state is used; the white space flag is dropped.
     */
    private void updateFromNonTerminalEntries(final int fromState,
            final Map<Integer, ToStateAndWhiteSpaceFlag> gotoByNonTerminalMap,
            final FromNonTerminalEntry[] fromNonTerminalEntries) {

        Set<Entry<Integer, ToStateAndWhiteSpaceFlag>> gotoByNonTerminalSet = gotoByNonTerminalMap.entrySet();
        for (Entry<Integer, ToStateAndWhiteSpaceFlag> entry : gotoByNonTerminalSet) {
            int grammarSymbol = entry.getKey();
            ToStateAndWhiteSpaceFlag value = entry.getValue();
            int nextState = value.getToState();

            fromNonTerminalEntries[nextState].addFrom(fromState, grammarSymbol);
        }
    }

    /**
     * Leaves the body and a monospace span open. writeTailer closes them after all states are
     * written.
     */
    private void writeHeader(final BufferedWriter bufferedWriter) throws IOException {
        bufferedWriter
                .write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n" + "<html>\n" + "<head>\n"
                        + "  <meta content=\"text/html;charset=UTF-8\" http-equiv=\"Content-Type\">\n"
                        + "  <title>parser data</title>\n"
                        + "  <meta content=\"description\" name=\"parser data\">\n" + "</head>\n" + "<body>\n"
                        + "<span style=\"font-family: monospace;\">\n");
    }

    /**
     * The whole state section is built in a StringBuilder and handed to the writer with a single
     * write call at the end.
     */
    private void writeState(final boolean tokenRecognition, final BufferedWriter bufferedWriter,
            final Map<Integer, NonTerminal> nonTerminalNameMap,
            final GotoByNonTerminalEntry gotoByNonTerminalEntry,
            final GotoByNonTerminalEntry tokenGotoByNonTerminalEntry,
            final GotoByTerminalEntry gotoByTerminalEntry, final GotoByTerminalEntry tokenGotoByTerminalEntry,
            final MatchEntrySet matchEntrySet, final MatchEntrySet tokenMatchEntrySet, final int stateNumber,
            final FromNonTerminalEntry fromNonTerminalEntry,
            final FromTerminalEntry fromTerminalEntry,
            final StateRecognitionPointList stateRecognitionPointList) throws IOException {
        StringBuilder sb = new StringBuilder();

        // The anchor name "state" plus the number is the target of every "#stateN" link on the
        // page. For example, state 3 gets the anchor name "state3".
        sb.append("<a name=\"state").append(stateNumber).append("\"></a>").append(
            "<span style=\"font-weight: bold; text-decoration: underline;\">state #").append(stateNumber);
        // The token marker comes from the state's tokenRecognition entry, not from any of the
        // tables.
        if (tokenRecognition) {
            sb.append(" (token)");
        }
        sb.append("</span><br><br>\n");

        sb.append("<div style=\"margin-left: 40px;\">\n");

        sb.append("goto by non terminal:<br>\n");
        sb.append("<ul>\n");

        Map<Integer, ToStateAndWhiteSpaceFlag> gotoByNonTerminalMap = gotoByNonTerminalEntry.getGotoMap();
        // For goto lists the caller writes the surrounding ul. writeMatch and writeRecognition
        // write their own ul instead.
        writeGotoByNonTerminal(nonTerminalNameMap, sb, gotoByNonTerminalMap);

        sb.append("</ul>\n");

        sb.append("token goto by non terminal:<br>\n");
        sb.append("<ul>\n");

        gotoByNonTerminalMap = tokenGotoByNonTerminalEntry.getGotoMap();
        writeGotoByNonTerminal(nonTerminalNameMap, sb, gotoByNonTerminalMap);

        sb.append("</ul>\n");

        sb.append("goto by terminal:<br>\n");
        sb.append("<ul>\n");

        Map<TerminalCharRange, Integer> gotoByTerminalMap = gotoByTerminalEntry.getGotoMap();
        writeGotoByTerminal(sb, gotoByTerminalMap);

        sb.append("</ul>\n");

        sb.append("token goto by terminal:<br>\n");
        sb.append("<ul>\n");

        gotoByTerminalMap = tokenGotoByTerminalEntry.getGotoMap();
        writeGotoByTerminal(sb, gotoByTerminalMap);

        sb.append("</ul>\n");

        sb.append("non token match:<br>\n");
        writeMatch(matchEntrySet.getNonTerminalMatchSet(), nonTerminalNameMap, sb);

        sb.append("token match:<br>\n");
        writeMatch(tokenMatchEntrySet.getNonTerminalMatchSet(), nonTerminalNameMap, sb);

        sb.append("from<br>\n");

        sb.append("<ul>\n");
        // These lists were filled by createFromState. Non-terminal sources are written before
        // terminal sources, inside one ul.
        List<Pair<Integer, Integer>> listFromNonTerminal = fromNonTerminalEntry.getList();
        for (Pair<Integer, Integer> pair : listFromNonTerminal) {
            int fromStateNumber = pair.getMemberA();
            int grammarSymbol = pair.getMemberB();

            // Non-terminal names are appended without escaping. Only terminal ranges go through
            // stringToHtml.
            sb.append("<li>").append("<a href=\"#state").append(fromStateNumber).append("\">").append("state #").append(
                fromStateNumber).append("</a>").append(" by non terminal ").append(
                nonTerminalNameMap.get(grammarSymbol).getName()).append(" </li>\n");
        }

        List<Pair<Integer, TerminalCharRange>> listFromTerminal = fromTerminalEntry.getList();
        for (Pair<Integer, TerminalCharRange> pair : listFromTerminal) {
            int fromStateNumber = pair.getMemberA();
            TerminalCharRange terminalCharRange = pair.getMemberB();

            // The range text is escaped because its toString output may contain characters such as
            // '<' or '&' that would otherwise be read as markup.
            sb.append("<li>").append("<a href=\"#state").append(fromStateNumber).append("\">").append("state #").append(
                fromStateNumber).append("</a>").append(" by terminal ").append(stringToHtml(terminalCharRange.toString()))
                    .append(" </li>\n");
        }

        sb.append("</ul>\n");

        sb.append("rule recognition:<br>\n");
        sb.append("<ul>\n");
        writeRecognition(nonTerminalNameMap, sb, stateRecognitionPointList);
        sb.append("</ul>\n");

        sb.append("</div>\n");

        bufferedWriter.write(sb.toString());
    }

    private void writeMatch(final Set<MatchEntry> set, final Map<Integer, NonTerminal> nonTerminalNameMap,
            final StringBuilder sb) {
        sb.append("<ul>\n");
        // Each matched entry gives one list item holding the non terminal's name, with " (token)"
        // added when that non terminal is a token.
        for (MatchEntry entry : set) {
            int identifier = entry.getMatchedNonTerminalIdentifier();
            NonTerminal nonTerminal = nonTerminalNameMap.get(identifier);

            sb.append("<li>\n");
            sb.append(nonTerminal.getName());
            if (nonTerminal.isToken()) {
                sb.append(" (token)");
            }
            sb.append("</li>\n");
        }
        sb.append("</ul>\n");
    }

    private void writeGotoByTerminal(final StringBuilder sb, final Map<TerminalCharRange, Integer> gotoByTerminalMap) {
        Set<Entry<TerminalCharRange, Integer>> gotoByTerminalEntrySet = gotoByTerminalMap.entrySet();

        // Each range gives one item, "by RANGE goto state #N", with a link to that state's anchor.
        for (Entry<TerminalCharRange, Integer> entry : gotoByTerminalEntrySet) {
            TerminalCharRange terminalCharRange = entry.getKey();
            int toState = entry.getValue();

            sb.append("<li>").append("by ").append(stringToHtml(terminalCharRange.toString())).append(" goto ")
                    .append("<a href=\"#state").append(toState).append("\">").append("state #").append(toState).append(
                            "</a></li>\n");
        }
    }

    private void writeGotoByNonTerminal(final Map<Integer, NonTerminal> nonTerminalNameMap, final StringBuilder sb,
            final Map<Integer, ToStateAndWhiteSpaceFlag> gotoByNonTerminalMap) {
        Set<Entry<Integer, ToStateAndWhiteSpaceFlag>> gotoByNonTerminalEntrySet = gotoByNonTerminalMap.entrySet();

        for (Entry<Integer, ToStateAndWhiteSpaceFlag> entry : gotoByNonTerminalEntrySet) {
            int grammarSymbol = entry.getKey();
            ToStateAndWhiteSpaceFlag value = entry.getValue();

            int toState = value.getToState();
            boolean whiteSpace = value.isWhiteSpace();

            NonTerminal nonTerminal = nonTerminalNameMap.get(grammarSymbol);

            // A whitespace goto is marked " (as white space)" after the optional token marker. For
            // example: "by X (token) (as white space) goto state #5".
            sb.append("<li>").append("by ").append(nonTerminal.getName());

            if (nonTerminal.isToken()) {
                sb.append(" (token)");
            }

            if (whiteSpace) {
                sb.append(" (as white space)");
            }

            sb.append(" goto ").append("<a href=\"#state").append(toState).append("\">").append("state #").append(
                toState).append("</a></li>\n");
        }
    }

    /**
     * Each recognition point is written as a rule, "name : right part", with '.' marking the
     * recognition position. Rules whose recognition point is a token put the name in square
     * brackets.
     */
    private void writeRecognition(final Map<Integer, NonTerminal> nonTerminalNameMap, final StringBuilder sb,
            final StateRecognitionPointList stateRecognitionPointList) {
        List<ParserDataRecognitionPoint> list = stateRecognitionPointList.getList();
        sb.append("<ul>\n");
        for (ParserDataRecognitionPoint recPoint : list) {
            sb.append("<li>");

            int identifier = recPoint.getDefinedNonTerminalIdentifier();
            String name = nonTerminalNameMap.get(identifier).getName();
            boolean token = recPoint.isToken();
            if (token) {
                sb.append('[');
            }
            sb.append(name);
            if (token) {
                sb.append(']');
            }
            sb.append(" :");

            int recognitionPointIndex = recPoint.getRecognitionPointIndex();
            int[] rightPart = recPoint.getRightPart();
            boolean concat = recPoint.isConcat();

            // i counts the right-part elements written so far. After the loop it equals
            // rightPart.length.
            int i = 0;
            for (int elem : rightPart) {
                sb.append(' ');

                // With concat off, every element gets a dot and elements other than the last
                // are followed by " |". With concat on, only the element at recognitionPointIndex
                // gets the dot. For example, right part [a, b] with index 1 renders " a .b".
                if (!concat || i == recognitionPointIndex) {
                    sb.append('.');
                }

                // The identifier -1 stands for a terminal. It is escaped, so it renders as
                // "&lt;terminal&gt;" and displays as "<terminal>".
                if (elem == -1) {
                    sb.append(stringToHtml("<terminal>"));
                } else {
                    name = nonTerminalNameMap.get(elem).getName();
                    sb.append(name);
                }

                if (!concat && (i != rightPart.length - 1)) {
                    sb.append(" |");
                }

                i++;
            }

            // A recognition index equal to the right part's length puts a trailing dot after the
            // last element. With concat on, [a, b] and index 2 render " a b .". With concat off,
            // the same input renders " .a | .b .".
            if (i == recognitionPointIndex) {
                sb.append(" .");
            }

            sb.append("</li>");
        }
        sb.append("</ul>\n");
    }

    /**
     * Closes the span, body and html that writeHeader opened.
     */
    private void writeTailer(final BufferedWriter bufferedWriter) throws IOException {
        bufferedWriter.write("</span>\n</body>\n</html>\n");
    }

    /**
     * Escapes character by character, so the output can be longer or shorter than the input
     * depending on entities and dropped characters.
     */
    private String stringToHtml(final String str) {
        // Initial capacity only; the builder grows when escapes such as "&quot;" make the result
        // longer.
        StringBuilder sb = new StringBuilder(str.length() * 2);

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            sb.append(charToHtml(ch));
        }

        return sb.toString();
    }

    private String charToHtml(final char ch) {
        String s;
        // Characters outside printable ASCII are dropped, not escaped. This includes tab, newline
        // and non-ASCII letters; for example, "a\tb" becomes "ab".
        if (ch >= ' ' && ch < 127) {
            s = this.asciiHtmlCodes[ch - ' '];
        } else {
            s = EMPTY_STR;
        }

        return s;
    }
}
