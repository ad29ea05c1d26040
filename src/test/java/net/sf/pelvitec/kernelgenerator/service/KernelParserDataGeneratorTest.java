/*
 * Checks the kernel parser data generator in two ways: through the "kernel" command on an XML
 * grammar whose written data is read back, and by calling the generator directly on grammar node
 * trees built by small helpers. The helpers register every node in one shared NonTerminalMap and
 * then call generate, which stores its result in a field. Lookup helpers then resolve names to
 * identifiers and read goto, terminal and match tables from that result. Covered are the white
 * space and token tables, string tokens turned into a lexer, splitting of overlapping character
 * ranges, and the clashes reported as generator errors.
 */
package net.sf.pelvitec.kernelgenerator.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.sf.pelvitec.commonfortool.Main;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeAlternative;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeConcat;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeString;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalCharRange;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.data.GotoByTerminalEntry;
import net.sf.pelvitec.parser.entity.data.MatchEntry;
import net.sf.pelvitec.parser.entity.data.MatchEntrySet;
import net.sf.pelvitec.parser.entity.data.NonTerminal;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.ParserData;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;
import net.sf.pelvitec.parser.entity.data.ToStateAndWhiteSpaceFlag;
import net.sf.pelvitec.parser.service.data.ParserDataIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The kernel generator: the kernel command on an XML grammar, string tokens and the lexer, range
 * splitting, and the generator errors.
 */
class KernelParserDataGeneratorTest {

    /**
     * Shared by the node helpers and generate: every node must be registered here before the tree
     * is passed to the generator. JUnit's default lifecycle makes a new instance, and so a new
     * map, for each test.
     */
    private final NonTerminalMap map = new NonTerminalMap();

    /**
     * Set by generate or read from file; identifier, gotoBy, terminalGoto and matches all read it,
     * so they must run after it is set.
     */
    private ParserData parserData;

    @Test
    void kernelCommandWritesTables(@TempDir final Path dir) throws Exception {
        final File data = dir.resolve("sum.data").toFile();
        final File html = dir.resolve("sum.html").toFile();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Arguments: the XML grammar, the match class package "x.match", the data file and the
        // HTML file; normal output is discarded.
        final int status = Main.run(new String[] { "kernel", "src/test/resources/kernel/sum.xml", "x.match",
                data.getPath(), html.getPath() }, new PrintStream(new ByteArrayOutputStream()), new PrintStream(err));
        assertEquals(0, status, err.toString());
        assertTrue(html.length() > 0);
        // Reading the file back checks what was written, not the generator's in-memory result.
        parserData = ParserDataIO.getInstance().read(data);

        // state 0: white space before the first number (white goto), and the WS token itself
        assertTrue(gotoBy(false, 0, "WS").isWhiteSpace());
        // The same WS goto is white space in the non-token table, but the plain token goto in the
        // token table.
        assertFalse(gotoBy(true, 0, "WS").isWhiteSpace());
        // In state 0 the token table reduces the empty alternative WsEmpty of length 0.
        assertEquals("[WsEmpty 0 EMPTY]", matches(true, 0));
        assertTrue(parserData.getTokenRecognition()[0]);

        // after WS: Number is expected by Term (non-token table) and by NumberMore (token table)
        final int afterWs = gotoBy(false, 0, "WS").getToState();
        // Term needs Number as a whole token, while NumberMore needs it inside a token, so one
        // name has gotos in both tables leading to different states.
        final ToStateAndWhiteSpaceFlag term = gotoBy(false, afterWs, "Number");
        assertFalse(term.isWhiteSpace());
        assertEquals("[Term 2 CONCAT]", matches(false, term.getToState()));
        final int numberMore = gotoBy(true, afterWs, "Number").getToState();
        assertNotEquals(term.getToState(), numberMore);
        // A digit leads to the same state from afterWs and from numberMore, so digit lexing is
        // shared between starting and continuing a number.
        final int digit = terminalGoto(true, afterWs).get(new TerminalCharRange('0', '9'));
        assertEquals(digit, terminalGoto(true, numberMore).get(new TerminalCharRange('0', '9')));
        assertEquals("[Digit 1 CHARACTER_TERMINAL]", matches(true, digit));
        assertEquals("[NumberMore 2 CONCAT]", matches(true, gotoBy(true, numberMore, "Digit").getToState()));
        // Number matched as a token, from its one-digit alternative.
        assertEquals("[Number 1 ALTERNATIVE token]", matches(true, gotoBy(true, afterWs, "Digit").getToState()));
        assertTrue(parserData.getNonTerminalByIdentifierMap().get(identifier("Number")).isToken());

        // Sum WS . '+': Start complete, '+' in the non-token table
        final int afterSumWs = gotoBy(false, gotoBy(false, 0, "Sum").getToState(), "WS").getToState();
        assertEquals("[Start 2 CONCAT]", matches(false, afterSumWs));
        final int plus = terminalGoto(false, afterSumWs).get(new TerminalCharRange('+', '+'));
        assertEquals("[Plus 1 CHARACTER_TERMINAL]", matches(false, plus));
        // '+' is read in the non-token table, so its state is not one of token recognition.
        assertFalse(parserData.getTokenRecognition()[plus]);

        // The match class table is indexed by identifier minus 0x10000, the offset the
        // non-terminal identifiers carry here; only SumPlus names a class, qualified with the
        // package.
        assertEquals("x.match.MatchPlus", parserData.getMatchClassNameTable()[identifier("SumPlus") - 0x10000]);
        assertNull(parserData.getMatchClassNameTable()[identifier("Sum") - 0x10000]);
        assertEquals(identifier("Start"), parserData.getRootNonTerminalIdentifier());

        // no string token: one lexer state, no goto, no match
        assertEquals(1, parserData.getLexerGotoByTerminalTable().length);
        assertTrue(parserData.getLexerGotoByTerminalTable()[0].getGotoByLongRangeMap().isEmpty());
        assertEquals(0, parserData.getLexerMatchedNonTerminalIdentifier()[0].length);
        assertEquals(0, parserData.getExpectedStringToken()[0].length);
    }

    @Test
    void stringTokensMakeLexerData() throws Exception {
        // I, If and In are string tokens sharing the prefix "i"; Ok is not one.
        final GrammarNodeString i = stringNode("I", "i", true);
        final GrammarNodeString kwIf = stringNode("If", "if", true);
        final GrammarNodeString kwIn = stringNode("In", "in", true);
        final GrammarNodeString ok = stringNode("Ok", "ok", false);
        final IGrammarNode start = node(new GrammarNodeAlternative(), "Start", false, op(i), op(kwIf), op(kwIn),
                op(ok));
        generate(start);

        // State 0 recognizes string tokens and expects exactly the three of them, compared as a
        // set since their order is not fixed.
        assertTrue(parserData.getStringTokenRecognition()[0]);
        assertEquals(Set.of(identifier("I"), identifier("If"), identifier("In")), Arrays.stream(
                parserData.getExpectedStringToken()[0]).boxed().collect(Collectors.toSet()));
        assertEquals("[Start 1 ALTERNATIVE]", matches(false, gotoBy(false, 0, "If").getToState()));
        // a string that is no string token is a concatenation of its characters
        final int o = terminalGoto(false, 0).get(new TerminalCharRange('o', 'o'));
        assertEquals("[Ok_0_o 1 CHARACTER_TERMINAL]", matches(false, o));

        final GotoByTerminalEntry[] lexer = parserData.getLexerGotoByTerminalTable();
        final int[][] matched = parserData.getLexerMatchedNonTerminalIdentifier();
        assertEquals(0, matched[0].length);
        // toState gives -1 when no range holds the character: the lexer knows no 'o'.
        assertEquals(-1, lexer[0].toState('o'));
        // The lexer is a prefix tree: "i" matches I, and from there 'f' reaches If, which has no
        // further goto, and 'n' reaches In. That gives four states: root, "i", "if" and "in".
        final int afterI = lexer[0].toState('i');
        assertArrayEquals(new int[] { identifier("I") }, matched[afterI]);
        final int afterIf = lexer[afterI].toState('f');
        assertArrayEquals(new int[] { identifier("If") }, matched[afterIf]);
        assertTrue(lexer[afterIf].getGotoByLongRangeMap().isEmpty());
        assertArrayEquals(new int[] { identifier("In") }, matched[lexer[afterI].toState('n')]);
        assertEquals(4, lexer.length);
    }

    @Test
    void overlappingRangesAreSplit() throws Exception {
        // Letter a-z overlaps E e-e, so the generator must split the ranges it reads in state 0.
        final IGrammarNode letter = range("Letter", 'a', 'z');
        final IGrammarNode e = range("E", 'e', 'e');
        generate(node(new GrammarNodeAlternative(), "Start", false, op(letter), op(e)));

        // The copy into a TreeMap sorts the ranges: a-d, e-e, f-z.
        final Map<TerminalCharRange, Integer> gotoMap = terminalGoto(false, 0);
        assertEquals(List.of(new TerminalCharRange('a', 'd'), new TerminalCharRange('e', 'e'),
                new TerminalCharRange('f', 'z')), new ArrayList<>(gotoMap.keySet()));
        // Both outer parts go to the same state, where only Letter matches; the 'e' state matches
        // both Letter and E.
        assertEquals(gotoMap.get(new TerminalCharRange('a', 'd')), gotoMap.get(new TerminalCharRange('f', 'z')));
        assertEquals("[Letter 1 CHARACTER_TERMINAL]", matches(false, gotoMap.get(new TerminalCharRange('a', 'd'))));
        assertEquals("[Letter 1 CHARACTER_TERMINAL, E 1 CHARACTER_TERMINAL]", matches(false, gotoMap
                .get(new TerminalCharRange('e', 'e'))));
    }

    @Test
    void clashesAreGeneratorErrors() throws Exception {
        // A is no token, and is used inside the token T and outside
        final IGrammarNode a = range("A", 'a', 'a');
        // A is a plain non-terminal used inside the token T and also directly by Start, which must
        // be refused.
        final IGrammarNode t = node(new GrammarNodeConcat(), "T", true, op(a));
        assertClash("A", node(new GrammarNodeConcat(), "Start", false, op(a), op(t)));

        // X is expected in state 0 as white space (by Foo) and not (by Bar)
        final IGrammarNode x = range("X", 'x', 'x');
        // The same X operand is white space under Foo but plain under Bar, so state 0 would expect
        // X both ways.
        final OperandGrammarNode white = op(x);
        white.setWhiteSpace(true);
        final IGrammarNode foo = node(new GrammarNodeConcat(), "Foo", false, white);
        final IGrammarNode bar = node(new GrammarNodeConcat(), "Bar", false, op(x));
        assertClash("X", node(new GrammarNodeAlternative(), "Start2", false, op(foo), op(bar)));
    }

    /**
     * The generator wraps the checked GeneratorException in GeneratorRuntimeException; the cause's
     * message must name the clashing non-terminal.
     */
    private void assertClash(final String name, final IGrammarNode root) {
        final GeneratorRuntimeException exception = assertThrows(GeneratorRuntimeException.class,
                () -> generate(root));
        assertInstanceOf(GeneratorException.class, exception.getCause());
        assertTrue(exception.getCause().getMessage().contains(name), exception.getCause().getMessage());
    }

    private void generate(final IGrammarNode root) {
        parserData = KernelParserDataGenerator.getInstance().generate(root, map, "p");
    }

    /**
     * Registers the node in the shared map under its name and token flag. The operand list is a
     * mutable copy of the List.of result and is set only when operands are given, so leaves keep
     * their own.
     */
    private <T extends IGrammarNode> T node(final T node, final String name, final boolean token,
            final OperandGrammarNode... operands) throws GeneratorException {
        node.setNonTerminalName(name);
        node.setToken(token);
        node.setNonTerminalIdentifier(map.createNonTerminalIdentifier(name, null, token));
        if (operands.length > 0) {
            node.setOperandList(new ArrayList<>(List.of(operands)));
        }
        return node;
    }

    private IGrammarNode range(final String name, final char first, final char last) throws GeneratorException {
        final GrammarNodeTerminalCharRange node = node(new GrammarNodeTerminalCharRange(), name, false);
        node.setFirstTerminalValue(first);
        node.setLastTerminalValue(last);
        return node;
    }

    /**
     * The identifier is created with the string token flag before setStringValue, which also
     * receives the map.
     */
    private GrammarNodeString stringNode(final String name, final String value, final boolean stringToken)
            throws GeneratorException {
        final GrammarNodeString node = new GrammarNodeString();
        node.setNonTerminalName(name);
        node.setNonTerminalIdentifier(map.createNonTerminalIdentifier(name, null, false, stringToken));
        node.setStringToken(stringToken);
        node.setStringValue(value, map);
        return node;
    }

    private static OperandGrammarNode op(final IGrammarNode node) {
        final OperandGrammarNode operand = new OperandGrammarNode();
        operand.setGrammarNode(node);
        return operand;
    }

    /**
     * Linear search by name over the generated data's map; it fails with an AssertionError when
     * the name is absent.
     */
    private int identifier(final String name) {
        for (final Entry<Integer, NonTerminal> entry : parserData.getNonTerminalByIdentifierMap().entrySet()) {
            if (entry.getValue().getName().equals(name)) {
                return entry.getKey();
            }
        }
        throw new AssertionError("no non terminal " + name);
    }

    private ToStateAndWhiteSpaceFlag gotoBy(final boolean token, final int state, final String name) {
        // The token flag picks the token or the non-token goto table for the state; a missing goto
        // fails with the names in the message.
        final ToStateAndWhiteSpaceFlag flag = (token ? parserData.getTokenGotoByNonTerminalTable() : parserData
                .getGotoByNonTerminalTable())[state].getGotoMap().get(identifier(name));
        assertTrue(flag != null, "no goto by " + name + " from " + state);
        return flag;
    }

    private Map<TerminalCharRange, Integer> terminalGoto(final boolean token, final int state) {
        // A sorted copy, so range keys compare in order and lookups by equal ranges work.
        return new TreeMap<>((token ? parserData.getTokenGotoByTerminalTable() : parserData
                .getGotoByTerminalTable())[state].getGotoByLongRangeMap());
    }

    /**
     * @return the matches of a state as "[Name length TYPE token, ...]"
     */
    private String matches(final boolean token, final int state) {
        // The TreeSet gives a stable order for the text. Each entry prints as name, length and
        // node type, read from the EnumNodeType ordinal, with " token" appended for token matches,
        // e.g. "[Term 2 CONCAT]".
        final MatchEntrySet set = (token ? parserData.getTokenMatchTable() : parserData.getMatchTable())[state];
        final List<String> list = new ArrayList<>();
        for (final MatchEntry entry : new TreeSet<>(set.getNonTerminalMatchSet())) {
            list.add(parserData.getNonTerminalByIdentifierMap().get(entry.getMatchedNonTerminalIdentifier())
                    .getName() + " " + entry.getLength() + " " + EnumNodeType.values()[entry.getNodeType()]
                    + (entry.isToken() ? " token" : ""));
        }
        return list.toString();
    }
}
