/*
 * Builds a three-state ParserData by hand with parserData and uses it for three checks. The first
 * writes it to a file with ParserDataIO, reads it back, and compares the text description and
 * several tables. The second writes it into this test's class folder, reads it back as a package
 * resource, and expects ParserException once the file is gone or was never there. The third checks
 * the text that ParserData.toString gives for states, gotos, matches and recognition points.
 */
package net.sf.pelvitec.parser.service.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.data.GotoByTerminalEntry;
import net.sf.pelvitec.parser.entity.data.LexerData;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.ParserData;
import net.sf.pelvitec.parser.entity.data.ParserDataRecognitionPoint;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;
import net.sf.pelvitec.parser.entity.data.ToStateAndWhiteSpaceFlag;
import net.sf.pelvitec.parser.service.ParserException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parser data files, and the text description of parser data, on a small hand-made ParserData:
 * Start = A WS, A = 'a' (a token), WS a white-space token expected as a string token.
 */
class ParserDataIOTest {

    @TempDir
    Path directory;

    /**
     * Identifiers are 0x10000 for Start, 0x10001 for A and 0x10002 for WS, in creation order.
     */
    private static ParserData parserData() throws Exception {
        final NonTerminalMap map = new NonTerminalMap();
        final int start = map.createNonTerminalIdentifier("Start", "MatchStart", false);
        final int a = map.createNonTerminalIdentifier("A", null, true);
        final int ws = map.createNonTerminalIdentifier("WS", null, true, true);
        final ParserData parserData = new ParserData(3, 3);
        parserData.setNonTerminalByIdentifierMap(map.getNonTerminalByIdentifierMap());
        // The true first argument puts this goto in the token goto table: state 0 on 'a' goes to
        // 1, as read back below.
        parserData.addGotoByTerminal(true, 0, new TerminalCharRange('a', 'a'), 1);
        parserData.addGotoByNonTerminal(false, false, 0, a, new ToStateAndWhiteSpaceFlag(2, false));
        // State 2 on WS goes to 1 with the white-space flag; the second true adds WS to the string
        // tokens expected in state 2, which is read back as {0x10002}.
        parserData.addGotoByNonTerminal(false, true, 2, ws, new ToStateAndWhiteSpaceFlag(1, true));
        parserData.addTokenMatch(1, a, 1, EnumNodeType.CHARACTER_TERMINAL.ordinal(), true);
        parserData.addMatch(1, start, 2, EnumNodeType.CONCAT.ordinal(), false);
        for (int state = 0; state < 3; state++) {
            // The dot of Start is at 1 only in state 2, which the description shows as "Start: A
            // .WS".
            parserData.setRecognitionPoint(state, List.of(new ParserDataRecognitionPoint(start, state == 2 ? 1 : 0,
                    new int[] { a, ws }, true, false), new ParserDataRecognitionPoint(a, 0, new int[] { -1 }, true,
                    true)));
        }
        final GotoByTerminalEntry lexerGoto = new GotoByTerminalEntry();
        lexerGoto.addGoto(new TerminalCharRange(' ', ' '), 1);
        // The lexer goes from state 0 to state 1 on a blank, and the second array gives WS for
        // lexer state 1.
        parserData.setLexerData(new LexerData(new GotoByTerminalEntry[] { lexerGoto, new GotoByTerminalEntry() },
                new int[][] { {}, { ws } }));
        // Only Start gets a match class name, so the table read back has null for A and WS.
        parserData.setNonTerminalMatchClassName(start, "p.MatchStart");
        parserData.setRootNonTerminalIdentifier(start);
        parserData.setTokenRecognition(0);
        parserData.fixState();
        return parserData;
    }

    @Test
    void writesAndReadsBackParserData() throws Exception {
        final ParserData written = parserData();
        final File file = directory.resolve("p.data").toFile();
        ParserDataIO.getInstance().write(written, file);
        final ParserData read = ParserDataIO.getInstance().read(file);

        // The whole text description must match, which covers every state written, not just the
        // tables checked below.
        assertEquals(written.toString(), read.toString());
        assertEquals(0x10000, read.getRootNonTerminalIdentifier());
        assertArrayEquals(new String[] { "p.MatchStart", null, null }, read.getMatchClassNameTable());
        assertArrayEquals(new int[] { 0x10002 }, read.getExpectedStringToken()[2]);
        assertEquals(1, read.getLexerGotoByTerminalTable()[0].toState(' '));
        assertEquals(1, read.getTokenGotoByTerminalTable()[0].toState('a'));
        // A character without a goto gives -1.
        assertEquals(-1, read.getTokenGotoByTerminalTable()[0].toState('b'));
        assertTrue(read.getTokenRecognition()[0]);
        assertTrue(read.getGotoByNonTerminalTable()[2].toState(0x10002).isWhiteSpace());
    }

    @Test
    void readsFromClassPackageOrFails() throws Exception {
        // the class folder of this test's package is where its resources are looked up
        final Path packageDirectory = Path.of(ParserDataIOTest.class.getResource("ParserDataIOTest.class").toURI())
                .getParent();
        // Written where the class itself was loaded from, so readFromClassPackage finds it beside
        // ParserDataIOTest.
        final File file = packageDirectory.resolve("round_trip.data").toFile();
        ParserDataIO.getInstance().write(parserData(), file);
        try {
            final ParserData read = ParserDataIO.getInstance().readFromClassPackage(ParserDataIOTest.class,
                    "round_trip.data");
            assertEquals(parserData().toString(), read.toString());
        } finally {
            // Deleted in finally so a failed check leaves no file in the class folder; the read
            // below then has to fail.
            Files.delete(file.toPath());
        }
        assertThrows(ParserException.class, () -> ParserDataIO.getInstance().readFromClassPackage(
                ParserDataIOTest.class, "round_trip.data"));
        // A missing plain file also gives ParserException.
        assertThrows(ParserException.class, () -> ParserDataIO.getInstance().read(directory.resolve("no").toFile()));
    }

    @Test
    void describesStatesAsText() throws Exception {
        final String text = parserData().toString();
        // The goto on 'a' went to the token table, so state 0 shows an empty goto-by-terminal
        // section.
        assertTrue(text.contains("state #0\n\ngoto by terminal:\n\ngoto by non terminal:\n\tby A (token) goto 2\n"),
                text);
        assertTrue(text.contains("\tby WS (token) (string token) (as white space) goto 1\n"), text);
        assertTrue(text.contains("match:\n\tStart\n"), text);
        assertTrue(text.contains("Start: A .WS\n[A]: .<terminal>\n"), text);
    }
}
