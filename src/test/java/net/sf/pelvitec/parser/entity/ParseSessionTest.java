/*
 * Runs the whole command line from a test grammar to a parse: run captures the status and both
 * output streams of Main.run into the out and err fields, parse first builds a kernel data file
 * from an XML grammar under the parser resources and then parses a text written to a temporary
 * input file, and each test checks the status and the printed values. One test instead builds a
 * small grammar from grammar nodes in code, generates parser data straight from it, and parses
 * strings through a ParseSession to check which token wins.
 */
package net.sf.pelvitec.parser.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.sf.pelvitec.commonfortool.Main;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeAlternative;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeConcat;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeString;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalCharRange;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.kernelgenerator.service.KernelParserDataGenerator;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.ParserData;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.StringParseNode;
import net.sf.pelvitec.parser.service.ParserFileReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runtime parse through the start: kernel of a test grammar, then parse of inputs.
 */
class ParseSessionTest {

    /**
     * Package of the match classes of the test grammars; the parse status depends on a class under
     * this package being loadable.
     */
    private static final String MATCH_PACKAGE = "net.sf.pelvitec.parser.testmatch";

    /**
     * A fresh folder for each test, so that data files and input.txt from one test never reach
     * another.
     */
    @TempDir
    Path directory;

    /** output and error of the last run */
    private String out;
    /**
     * Both fields are overwritten by every run call, so after parse they hold only what the parse
     * step printed, not the kernel step.
     */
    private String err;

    private int run(String... args) {
        final ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        final ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        // Autoflush is on so that everything printed is in the byte buffers by the time they are
        // turned into strings.
        final int status = Main.run(args, new PrintStream(outBytes, true), new PrintStream(errBytes, true));
        out = outBytes.toString();
        err = errBytes.toString();
        return status;
    }

    private static String resource(String name) throws URISyntaxException {
        // Gives a file system path rather than a URL, because the tools take file names and the
        // include test resolves names against the parent folder of that path.
        return new File(ParseSessionTest.class.getResource("/parser/" + name).toURI()).getPath();
    }

    /**
     * @return the status of the parse of the text with the data of the XML grammar
     */
    private int parse(String xml, String matchPackage, String text) throws IOException, URISyntaxException {
        final String data = directory.resolve(xml + ".data").toString();
        // The kernel step must succeed, and err is the assertion message, so a failed kernel shows
        // its error output.
        assertEquals(0, run("kernel", resource(xml), matchPackage, data), err);
        // The same input.txt is overwritten on each call; error messages name this file.
        final Path input = Files.write(directory.resolve("input.txt"), text.getBytes(StandardCharsets.UTF_8));
        return run("parse", data, input.toString());
    }

    @Test
    void computesSumThroughMatchManagersWithLongestMatchAndWhiteSpace() throws Exception {
        // "12" is one number (longest match), else "1", "2" would be two; white space is left out
        // of notWhiteIndexes, which MatchValue checks
        assertEquals(0, parse("list.xml", MATCH_PACKAGE, "12 3\n  4 "), err);
        // String.split drops trailing empty strings, so the last element is the last printed line
        // and not the empty text after the final newline.
        final String[] lines = out.split("\n");
        assertTrue(lines[0].startsWith("Start 1:1-2:4 value 19"), lines[0]);
        assertTrue(out.contains("    Number 1:1-1:2 value 12\n"), out);
        assertEquals("value 19", lines[lines.length - 1]);
    }

    @Test
    void reportsSyntaxErrorWithLineAndColumn() throws Exception {
        assertEquals(1, parse("list.xml", MATCH_PACKAGE, "12 3\n 4x5"));
        assertTrue(err.contains("input.txt at line 2, column 3"), err);
        // The input has four characters, so column 5 is one past its end.
        assertEquals(1, parse("list.xml", MATCH_PACKAGE, "12 <"));
        assertTrue(err.contains("line 1, column 5: unexpected end of input"), err);
    }

    @Test
    void includesFileRelativeToTheIncludingFile() throws Exception {
        final String data = directory.resolve("list.data").toString();
        assertEquals(0, run("kernel", resource("list.xml"), MATCH_PACKAGE, data), err);
        // The input is read from the resource folder so that the file it includes is found beside
        // it.
        assertEquals(0, run("parse", data, resource("main.txt")), err);
        assertTrue(out.endsWith("value 33\n"), out);
        // the included numbers have their place in the included file
        assertTrue(out.contains("Number 2:2-2:3 value 20"), out);
    }

    @Test
    void reportsAmbiguousInput() throws Exception {
        // Two numbers parse, while three numbers give status 1 with an error mentioning ambiguity.
        assertEquals(0, parse("ambiguous.xml", MATCH_PACKAGE, "1+2"), err);
        assertEquals(1, parse("ambiguous.xml", MATCH_PACKAGE, "1+2+3"));
        assertTrue(err.contains("ambiguous"), err);
    }

    @Test
    void reportsMissingMatchClass() throws Exception {
        // The kernel step inside parse still succeeds with this package; the failure shows up only
        // when the parse tries to load the match class.
        assertEquals(1, parse("list.xml", "no.such.pkg", "1"));
        assertTrue(err.contains("can not load match class no.such.pkg.Match"), err);
    }

    @Test
    void stringTokenBeatsTokenOfEqualLengthOnly() throws Exception {
        // Start = Word; Word = If | Id; If = "if" (string token); Id = Letter | Id Letter (token)
        final NonTerminalMap map = new NonTerminalMap();
        // Set up by hand rather than through node, because only the four-argument identifier call
        // marks a non terminal as a string token.
        final GrammarNodeString kwIf = new GrammarNodeString();
        kwIf.setNonTerminalName("If");
        kwIf.setNonTerminalIdentifier(map.createNonTerminalIdentifier("If", null, false, true));
        kwIf.setStringToken(true);
        kwIf.setStringValue("if", map);
        final GrammarNodeTerminalCharRange letter = node(new GrammarNodeTerminalCharRange(), map, "Letter", false);
        letter.setFirstTerminalValue('a');
        letter.setLastTerminalValue('z');
        // Id gets Letter now and its recursive alternative IdMore later, since IdMore needs Id to
        // exist first; the add works because node stores an ArrayList.
        final GrammarNodeAlternative id = node(new GrammarNodeAlternative(), map, "Id", true, letter);
        final GrammarNodeConcat idMore = node(new GrammarNodeConcat(), map, "IdMore", false, id, letter);
        id.getOperandList().add(operand(idMore));
        final GrammarNodeAlternative word = node(new GrammarNodeAlternative(), map, "Word", false, kwIf, id);
        final ParserData parserData = KernelParserDataGenerator.getInstance().generate(
                node(new GrammarNodeConcat(), map, "Start", false, word), map, MATCH_PACKAGE);

        // "if" gives the string token, "iff" gives a longer Id over columns 1 to 3, and "i" gives
        // an Id over column 1, so the string token wins only at equal length.
        assertEquals("if", ((StringParseNode) leaf(parserData, "if")).getStringValue());
        assertEquals("Id 1:1-1:3 no data", leaf(parserData, "iff").toString());
        assertEquals("Id 1:1-1:1 no data", leaf(parserData, "i").toString());
    }

    /**
     * @return the child of Word in the parse of the text
     */
    private static IParseNode leaf(ParserData parserData, String text) throws Exception {
        final IParseNode root = new ParseSession(parserData, new ParserFileReader(new StringReader(text), "text"))
                .parse();
        // The root is Start; its first child is Word, and the first child of Word is the If or Id
        // node.
        final IParseNode leaf = root.getChildren()[0].getChildren()[0];
        // Checks that the node is a StringParseNode only when the text is exactly "if".
        assertEquals(text.equals("if"), leaf instanceof StringParseNode);
        return leaf;
    }

    private static <T extends IGrammarNode> T node(T node, NonTerminalMap map, String name, boolean token,
            IGrammarNode... operands) throws GeneratorException {
        node.setNonTerminalName(name);
        node.setToken(token);
        node.setNonTerminalIdentifier(map.createNonTerminalIdentifier(name, null, token));
        final List<OperandGrammarNode> list = new ArrayList<>();
        for (IGrammarNode operand : operands) {
            list.add(operand(operand));
        }
        // A node with no operands gets no operand list.
        if (operands.length > 0) {
            node.setOperandList(list);
        }
        return node;
    }

    private static OperandGrammarNode operand(IGrammarNode grammarNode) {
        final OperandGrammarNode operand = new OperandGrammarNode();
        operand.setGrammarNode(grammarNode);
        return operand;
    }
}
