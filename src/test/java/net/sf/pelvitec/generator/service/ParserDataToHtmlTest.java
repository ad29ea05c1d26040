/*
 * Builds a tiny ParserData by hand, with two lexer states, three parser states, gotos, matches and
 * recognition points for Start = Kw Ws, then renders it with ParserDataToHtml. The checks look for
 * fragments of the page: the lexer heading, anchors and links between states, and the labels for
 * string tokens and white space gotos. The data is only partly consistent, enough for the page to
 * be written and searched.
 */
package net.sf.pelvitec.generator.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.data.GotoByTerminalEntry;
import net.sf.pelvitec.parser.entity.data.LexerData;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.ParserData;
import net.sf.pelvitec.parser.entity.data.ParserDataRecognitionPoint;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;
import net.sf.pelvitec.parser.entity.data.ToStateAndWhiteSpaceFlag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HTML description of a hand-made parser data: lexer states, parser states, their gotos (linked),
 * matches and recognition points.
 */
class ParserDataToHtmlTest {

    @Test
    void describesLexerAndParserStates(@TempDir Path dir) throws Exception {
        // Start = Kw Ws ; Kw = "if" (string token) ; Ws = ' '
        final NonTerminalMap nonTerminalMap = new NonTerminalMap();
        // The three identifiers are created in a row; the match class loop below relies on them
        // being consecutive, reaching them as start, start + 1 and start + 2.
        final int start = nonTerminalMap.createNonTerminalIdentifier("Start", "MatchStart", false);
        // The fourth argument registers Kw as a string token, which the page shows as "(string
        // token)".
        final int kw = nonTerminalMap.createNonTerminalIdentifier("Kw", null, false, true);
        final int ws = nonTerminalMap.createNonTerminalIdentifier("Ws", null, true);

        final ParserData parserData = new ParserData(3, 3);
        parserData.setNonTerminalByIdentifierMap(nonTerminalMap.getNonTerminalByIdentifierMap());
        final GotoByTerminalEntry lexState0 = new GotoByTerminalEntry();
        lexState0.addGoto(new TerminalCharRange('i', 'i'), 1);
        final GotoByTerminalEntry lexState1 = new GotoByTerminalEntry();
        // Lexer state 0 goes to state 1 on 'i', and state 1 reports Kw as matched; the second
        // array gives the non-terminals matched per lexer state.
        parserData.setLexerData(new LexerData(new GotoByTerminalEntry[] { lexState0, lexState1 },
                new int[][] { {}, { kw } }));
        // Parser state 0 recognizes string tokens, which is where the Kw goto below is taken.
        parserData.setStringTokenRecognition(0);
        parserData.addGotoByNonTerminal(false, true, 0, kw, new ToStateAndWhiteSpaceFlag(1, false));
        parserData.setTokenRecognition(1);
        parserData.addGotoByTerminal(true, 1, new TerminalCharRange(' ', ' '), 2);
        // The goto by Ws is flagged white space, rendered as "(as white space)" before its link to
        // state #2.
        parserData.addGotoByNonTerminal(false, false, 1, ws, new ToStateAndWhiteSpaceFlag(2, true));
        // State 2 reduces Start over its two operands, with the Ws token match beside it in the
        // token table.
        parserData.addMatch(2, start, 2, EnumNodeType.CONCAT.ordinal(), false);
        parserData.addTokenMatch(2, ws, 1, EnumNodeType.CHARACTER_TERMINAL.ordinal(), true);
        // Each parser state lists its recognition points: the rule, the dot position and the
        // identifiers expected next.
        parserData.setRecognitionPoint(0, Arrays.asList(new ParserDataRecognitionPoint(start, 0, new int[] { kw, ws },
                true, false)));
        parserData.setRecognitionPoint(1, Arrays.asList(new ParserDataRecognitionPoint(start, 1, new int[] { kw, ws },
                true, false), new ParserDataRecognitionPoint(ws, 0, new int[] { -1 }, true, true)));
        parserData.setRecognitionPoint(2, Arrays.asList(new ParserDataRecognitionPoint(start, 2, new int[] { kw, ws },
                true, false)));
        // Only Start has a match class; the other two get null, indexed through the consecutive
        // identifiers.
        for (int index = 0; index < 3; index++) {
            parserData.setNonTerminalMatchClassName(start + index, index == 0 ? "a.MatchStart" : null);
        }
        parserData.setRootNonTerminalIdentifier(start);
        // Called after all tables are filled and before rendering.
        parserData.fixState();

        final File htmlFile = dir.resolve("data.html").toFile();
        ParserDataToHtml.getInstance().generateHtml(parserData, htmlFile);
        final String html = new String(Files.readAllBytes(htmlFile.toPath()), StandardCharsets.UTF_8);

        assertTrue(html.contains("<h1>LEXER</h1>"), html);
        assertTrue(html.contains("goto <a href=\"#lexstate1\">state #1</a>"), html);
        assertTrue(html.contains("<a name=\"state2\">"), html);
        assertTrue(html.contains("(string token)"), html);
        assertTrue(html.contains("(as white space) goto <a href=\"#state2\">state #2</a>"), html);
        assertTrue(html.contains("Start"), html);
        // Checks that Kw is described before the last mention of Ws.
        assertTrue(html.indexOf("Kw") < html.lastIndexOf("Ws"), html);
    }
}
