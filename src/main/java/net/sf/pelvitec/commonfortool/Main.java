/*
 * Runs one of three command-line tools and turns any failure into a one-line message with exit
 * status 1. With "generate", the grammar file is parsed using the generator's own parser data,
 * built into a grammar tree and passed to the kernel generator. With "kernel", the grammar nodes
 * come from Spring bean definitions instead. Both write the resulting parser data, plus an
 * optional HTML description. With "parse", stored parser data is read back, an input file is
 * parsed with it and the parse tree is printed.
 */
package net.sf.pelvitec.commonfortool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.sf.pelvitec.commonfortool.view.filechooser.HtmlSaveFileChooser;
import net.sf.pelvitec.commonfortool.view.filechooser.OpenFileChooser;
import net.sf.pelvitec.commonfortool.view.filechooser.XmlOpenFileChooser;
import net.sf.pelvitec.generator.entity.grammardefnode.IGrammarDefNode;
import net.sf.pelvitec.generator.entity.parserdata.ParserDataForGeneratorInput;
import net.sf.pelvitec.generator.service.GrammarDefNodeToTextFile;
import net.sf.pelvitec.generator.service.GrammarDefNodeVisitException;
import net.sf.pelvitec.generator.service.GrammarTreeFactory;
import net.sf.pelvitec.generator.service.ParserDataToHtml;
import net.sf.pelvitec.kernelgenerator.entity.GrammarTreeFactoryData;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.kernelgenerator.service.KernelParserDataGenerator;
import net.sf.pelvitec.parser.entity.ParseSession;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.ParserData;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.ParserFileReader;
import net.sf.pelvitec.parser.service.data.ParserDataIO;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.FileSystemResource;

/**
 * Start of the tools, run as <code>java -jar parser-generator.jar COMMAND ...</code>:
 * <ul>
 * <li><code>generate GRAMMAR MATCH_PACKAGE DATA_OUT [HTML_OUT [DUMP_OUT]]</code>: parser data from a grammar file,</li>
 * <li><code>kernel XML MATCH_PACKAGE DATA_OUT [HTML_OUT]</code>: parser data from Spring bean definitions of grammar
 * nodes, a bean "nonTerminalMap" and the root node bean "Start",</li>
 * <li><code>parse DATA INPUT</code>: prints the parse tree of the input, one node a line, then the root's data.</li>
 * </ul>
 * A file argument written "-" (GRAMMAR, XML, HTML_OUT) is asked for with a file chooser. An error is reported on one
 * line and gives exit status 1.
 */
public final class Main {
    private static final Logger _log = Logger.getLogger(Main.class);

    /**
     * An argument equal to this opens a file chooser instead of naming a file; cancelling it ends
     * the run with "no file chosen".
     */
    private static final String ASK = "-";

    private static final String USAGE = "usage: generate GRAMMAR MATCH_PACKAGE DATA_OUT [HTML_OUT [DUMP_OUT]]"
            + " | kernel XML MATCH_PACKAGE DATA_OUT [HTML_OUT] | parse DATA INPUT";

    private Main() {
    }

    public static void main(final String[] args) {
        // Callers that must not end the JVM call run with their own streams; main only passes
        // run's status on to System.exit.
        System.exit(run(args, System.out, System.err));
    }

    /**
     * Runs one command.
     *
     * @return the exit status: 0 when done, 1 on error
     */
    public static int run(final String[] args, final PrintStream out, final PrintStream err) {
        int status = 0;
        try {
            // No arguments gives "", which matches no command, so the usage line is printed; the
            // counts include the command itself, e.g. "generate g.txt pkg out.dat" is 4 arguments.
            final String command = args.length == 0 ? "" : args[0];
            if ("generate".equals(command) && args.length >= 4 && args.length <= 6) {
                generate(args);
            } else if ("kernel".equals(command) && args.length >= 4 && args.length <= 5) {
                kernel(args);
            } else if ("parse".equals(command) && args.length == 3) {
                parse(args, out);
            } else {
                err.println(USAGE);
                status = 1;
            }
        } catch (ParserException | GeneratorException | GrammarDefNodeVisitException | IOException exception) {
            err.println(message(exception));
            status = 1;
        } catch (BeansException exception) {
            err.println(message(exception.getMostSpecificCause()));
            status = 1;
        } catch (RuntimeException exception) {
            // a generator error thrown where no checked exception may be (GeneratorRuntimeException)
            _log.debug("run error", exception);
            err.println(message(exception));
            status = 1;
        }
        return status;
    }

    private static void generate(final String[] args) throws ParserException, GeneratorException,
            GrammarDefNodeVisitException, IOException {
        final File grammarFile = args[1].equals(ASK) ? askOpen("grammar file") : new File(args[1]);

        // The grammar file is itself parsed, by a parser built from the generator's own input
        // parser data; the root node's data must be an IGrammarDefNode, and a cast failure ends up
        // in run's RuntimeException clause.
        final ParserData generatorParserData = ParserDataForGeneratorInput.getInstance().read();
        final IGrammarDefNode grammarDef = (IGrammarDefNode) parse(generatorParserData, grammarFile).getUniqData();

        final GrammarTreeFactoryData grammar = GrammarTreeFactory.getInstance().createGrammar(grammarDef);
        final ParserData parserData = generate(grammar.getRootGrammarNode(), grammar.getNonTerminalMap(), args[2]);
        // Index 3 puts DATA_OUT at args[3] and the optional HTML_OUT at args[4].
        write(parserData, args, 3);

        // The arguments are positional, so DUMP_OUT at args[5] can only be given together with
        // HTML_OUT.
        if (args.length > 5) {
            GrammarDefNodeToTextFile.getInstance().generateTextFile(grammarDef, new File(args[5]));
        }
    }

    private static void kernel(final String[] args) throws ParserException, IOException {
        final File xmlFile = args[1].equals(ASK) ? askXml() : new File(args[1]);

        // try-with-resources closes the context once generation is done, including on failure.
        try (GenericApplicationContext context = new GenericApplicationContext()) {
            new XmlBeanDefinitionReader(context).loadBeanDefinitions(new FileSystemResource(xmlFile));
            // Definitions must be loaded before refresh, and beans can only be fetched after it.
            context.refresh();
            // Both bean names must match exactly; a missing bean throws a BeansException, which
            // run reports.
            final NonTerminalMap nonTerminalMap = context.getBean("nonTerminalMap", NonTerminalMap.class);
            final IGrammarNode rootGrammarNode = context.getBean("Start", IGrammarNode.class);
            write(generate(rootGrammarNode, nonTerminalMap, args[2]), args, 3);
        }
    }

    private static ParserData generate(final IGrammarNode rootGrammarNode, final NonTerminalMap nonTerminalMap,
            final String matchPackageName) {
        final ParserData parserData = KernelParserDataGenerator.getInstance().generate(rootGrammarNode,
                nonTerminalMap, matchPackageName);
        // The guard skips building the possibly large toString when debug logging is off.
        if (_log.isDebugEnabled()) {
            _log.debug(parserData.toString());
        }
        return parserData;
    }

    /**
     * Writes the parser data to args[index], and its HTML description to args[index + 1] when given.
     */
    private static void write(final ParserData parserData, final String[] args, final int index)
            throws ParserException, IOException {
        // The data file is written first, so a failure while writing the HTML still leaves the
        // data file in place.
        ParserDataIO.getInstance().write(parserData, new File(args[index]));
        // With "generate g pkg out.dat page.html", args.length is 5 and index + 1 is 4, so the
        // HTML goes to args[4].
        if (args.length > index + 1) {
            final File htmlFile = args[index + 1].equals(ASK) ? askHtml() : new File(args[index + 1]);
            ParserDataToHtml.getInstance().generateHtml(parserData, htmlFile);
        }
    }

    private static void parse(final String[] args, final PrintStream out) throws ParserException, IOException {
        final ParserData parserData = ParserDataIO.getInstance().read(new File(args[1]));
        final IParseNode rootParseNode = parse(parserData, new File(args[2]));
        printTree(rootParseNode, "", out);
        // After the tree, the root's data is printed with its toString.
        out.println(rootParseNode.getUniqData());
    }

    private static IParseNode parse(final ParserData parserData, final File inputFile) throws ParserException,
            IOException {
        // The input is always read as UTF-8 whatever the platform default is, and the reader is
        // closed even when parsing throws.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(inputFile),
                StandardCharsets.UTF_8)) {
            return new ParseSession(parserData, new ParserFileReader(reader, inputFile.getPath())).parse();
        }
    }

    private static void printTree(final IParseNode parseNode, final String indent, final PrintStream out) {
        // Trimming removes surrounding whitespace so the indent alone sets the column: the root
        // gets "", its children two spaces, their children four.
        out.println(indent + parseNode.toString().trim());
        for (final IParseNode child : parseNode.getChildren()) {
            printTree(child, indent + "  ", out);
        }
    }

    private static File askOpen(final String title) throws IOException {
        // A null parent gives the dialog no owner window, and "." starts it in the working
        // directory.
        final OpenFileChooser chooser = new OpenFileChooser(null, title, ".");
        final boolean approved = chooser.approve();
        // The selected file is read only after approval; chosen turns a cancel into an
        // IOException.
        return chosen(approved, approved ? chooser.getSelectedFile() : null);
    }

    private static File askXml() throws IOException {
        final XmlOpenFileChooser chooser = new XmlOpenFileChooser(null, "grammar node XML file", ".");
        final boolean approved = chooser.approve();
        return chosen(approved, approved ? chooser.getSelectedFile() : null);
    }

    private static File askHtml() throws IOException {
        final HtmlSaveFileChooser chooser = new HtmlSaveFileChooser(null, "HTML file", ".");
        final boolean approved = chooser.approve();
        return chosen(approved, approved ? chooser.getSelectedFile() : null);
    }

    private static File chosen(final boolean approved, final File file) throws IOException {
        if (!approved) {
            throw new IOException("no file chosen");
        }
        return file;
    }

    /**
     * @return the message of the exception, or of its cause when it only wraps one, on one line
     */
    private static String message(final Throwable throwable) {
        Throwable current = throwable;
        // The loop walks down the chain while a cause exists and the message is null or merely the
        // cause's toString, as the Throwable(cause) constructor sets it. For example, new
        // IOException(new FileNotFoundException("x (not found)")) has the message
        // "java.io.FileNotFoundException: x (not found)", which equals the cause's toString, so
        // the loop moves on and "x (not found)" is returned.
        while (current.getCause() != null && (current.getMessage() == null
                || current.getMessage().equals(current.getCause().toString()))) {
            current = current.getCause();
        }
        // An exception with neither a message nor a cause falls back to toString, which at least
        // gives its class name.
        final String message = current.getMessage() == null ? current.toString() : current.getMessage();
        // Every whitespace run, newlines included, becomes one space, so "bad\n  token" prints as
        // "bad token" and the error stays on one line.
        return message.trim().replaceAll("\\s+", " ");
    }
}
