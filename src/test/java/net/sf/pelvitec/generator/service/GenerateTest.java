/*
 * Runs the command-line entry point Main.run with captured output and error streams, as a user
 * would. "generate" turns a grammar file into parser data, and optionally into an HTML description
 * and a definition dump. "parse" then applies that data to a text and prints lines, the last of
 * which is checked here. Every file is written into a per-test temporary directory. Each run call
 * clears both buffers first, so assertions see only the latest command. Success must give status 0
 * and grammar or input errors status 1, with the message on the error stream.
 */
package net.sf.pelvitec.generator.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.sf.pelvitec.commonfortool.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The start's generate command (grammar file to parser data) and parse with its result.
 */
class GenerateTest {

    /**
     * A relative path resolved against the working directory, so these tests must run from the
     * project root to find the grammar and text files.
     */
    private static final String RESOURCES = "src/test/resources/generator/";

    /**
     * JUnit injects a fresh directory for each test, so data, grammar and text files written under
     * the same names never leak between tests.
     */
    @TempDir
    Path directory;

    /**
     * Both buffers are reused by every run call of a test; the error text is passed as the
     * assertion message so a failing status shows its diagnostics.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    /**
     * Resetting before the call matters: without it lastLine and the contains checks would also
     * see the output of the previous generate or parse. Both streams autoflush, so the buffers are
     * complete when Main.run returns its status.
     */
    private int run(String... args) {
        out.reset();
        err.reset();
        return Main.run(args, new PrintStream(out, true), new PrintStream(err, true));
    }

    /**
     * Splits on any line break; split drops trailing empty strings, so a final newline still
     * yields the last printed line, and empty output yields "" instead of throwing.
     */
    private String lastLine() {
        String[] lines = out.toString().split("\\R");
        return lines[lines.length - 1];
    }

    private String file(String name) {
        return directory.resolve(name).toString();
    }

    @Test
    void generateWithIncludeStringTokenAndDefaultEquThenParse() throws Exception {
        // Five arguments: grammar file, match class package, parser data output, HTML output and
        // dump output.
        assertEquals(0, run("generate", RESOURCES + "sum.grammar", "net.sf.pelvitec.generator.testmatch",
                file("sum.data"), file("sum.html"), file("sum.dump")), err.toString());
        assertTrue(new File(file("sum.html")).length() > 0);
        String dump = new String(Files.readAllBytes(directory.resolve("sum.dump")), StandardCharsets.UTF_8);
        // The dump must show the quoted "plus" of the grammar kept as one string terminal, named
        // Sum_1_1.
        assertTrue(dump.contains("TERMINAL_STRING, match mgr: null, nt defined: Sum_1_1, terminal string: \"plus\""), dump);

        // The parse reads the data file written just above, so this step depends on the generate
        // call before it succeeding.
        assertEquals(0, run("parse", file("sum.data"), RESOURCES + "sum.txt"), err.toString());
        assertEquals("55", lastLine());
    }

    @Test
    void generateTheGrammarOfTheGrammarLanguageThenParseItsText() {
        // Generating from the grammar language's own grammar and then parsing that same file as
        // input checks that the language can describe itself.
        assertEquals(0, run("generate", RESOURCES + "grammar.grammar", "net.sf.pelvitec.generator.service.match",
                file("grammar.data")), err.toString());
        assertEquals(0, run("parse", file("grammar.data"), RESOURCES + "grammar.grammar"), err.toString());
        assertEquals("GrammarDef", lastLine());
    }

    @Test
    void whiteSpaceGoesBeforeATokenOrTerminalStandingAloneAndAtTheEndOfTheInput() throws Exception {
        // Number is one or more digits built by left recursion with MatchDigit appending each
        // digit; WS is a possibly empty run of spaces and newlines, its second alternative being
        // empty.
        String tokens = " tokens { Number = ['0'-'9'] @MatchDigit | Number ['0'-'9'] @MatchDigit ; WS = WS [' ' '\\n'] | ; }";
        // a grammar, then texts each followed by a line their parse prints (a bare value is the root's data)
        String[][] cases = {
            { "rules WS { Start = Sum ; Sum = Number | Sum Plus Number @MatchPlus ; Plus = Sign | \"plus\" ; Sign = '+' ; }",
                " 1+2", "3", "1 +2", "3", "1 + 2 ", "3", " 1 plus 2", "3" },
            { "rules WS { Start = List | Sum ; List = '[' Items ']' ; Items = Number | Items ',' Number @MatchPlus ;"
                + " Sum = Number '+' Number @MatchPlus ; }", "[1, 2, 3]\n", "Items 1:2-1:8 6", " 4 + 5  ", "9" },
            { "rules WS { Start = Number | \"neg\" Number @MatchNeg ; }", "5\n", "5", " neg 5 \n\n", "-5" } };
        // Each case rewrites ws.grammar and ws.data under the same names, so the texts of a case
        // are parsed only with that case's grammar.
        for (String[] grammarAndTexts : cases) {
            // The "default MatchPass" line gives MatchPass to every rule that names no match
            // class, so single operands pass their value upward.
            String grammar = "default MatchPass\n" + grammarAndTexts[0] + tokens;
            Files.write(directory.resolve("ws.grammar"), grammar.getBytes(StandardCharsets.UTF_8));
            assertEquals(0, run("generate", file("ws.grammar"), "net.sf.pelvitec.generator.testmatch",
                    file("ws.data")), err.toString());
            // Texts and expected lines alternate, hence the step of two; for example " 1+2" is
            // read by MatchDigit as 1 and 2, and MatchPlus prints "3".
            for (int index = 1; index < grammarAndTexts.length; index += 2) {
                String text = grammarAndTexts[index];
                String line = grammarAndTexts[index + 1];
                Files.write(directory.resolve("ws.txt"), text.getBytes(StandardCharsets.UTF_8));
                assertEquals(0, run("parse", file("ws.data"), file("ws.txt")), text + ": " + err);
                // Any printed line may match after trimming, not only the last, because some
                // parses print a node line such as "Items 1:2-1:8 6".
                assertTrue(Stream.of(out.toString().split("\\R")).anyMatch(printed -> printed.trim().equals(line)),
                        text + ": " + out);
            }
        }
        // Reuses the data of the last case, the neg grammar: "neg" followed only by white space
        // lacks its Number, so the parse must end with status 1.
        Files.write(directory.resolve("ws.txt"), "neg \n".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, run("parse", file("ws.data"), file("ws.txt")));
        assertTrue(err.toString().contains("unexpected end of input"), err.toString());
    }

    /**
     * Each pair holds a grammar text and the expected end of the error output; ws is appended
     * where the rules name WS as their white space group, so only the intended error can arise.
     */
    static Stream<Arguments> grammarErrors() {
        String ws = " tokens { WS = ' ' | ; }";
        return Stream.of(
                Arguments.of("rules WS { A = 'a' ; }" + ws, "Start non terminal must be defined"),
                Arguments.of("rules WS { Start = A ; A = 'a' Start | 'a' ; }" + ws, "Start must not be referenced by other rules"),
                Arguments.of("tokens { Start = 'a' ; }", "Start non terminal can not be a token"),
                Arguments.of("rules WS { Start = A ; }" + ws, "missing definition for non terminal A"),
                Arguments.of("rules WS { Start = A ; A = 'a' ; } tokens { A = 'b' ; }", "rule A is defined twice"),
                Arguments.of("rules WS { Start = A T ; A = 'a' ; } tokens { T = 't' A ; WS = ' ' | ; }",
                        "non terminal A is no token and is used both inside a token and outside tokens"));
    }

    @ParameterizedTest
    @MethodSource("grammarErrors")
    void generateReportsGrammarErrors(String grammar, String message) throws Exception {
        Path grammarFile = directory.resolve("bad.grammar");
        Files.write(grammarFile, grammar.getBytes(StandardCharsets.UTF_8));
        // Only the failing status and the message are checked; no data file is read afterwards.
        assertEquals(1, run("generate", grammarFile.toString(), "x", file("bad.data")));
        assertTrue(err.toString().trim().endsWith(message), err.toString());
    }
}
