/*
 * Writes a grammar definition tree as indented plain text, either to a UTF-8 file or to a string,
 * by serving as a visitor that the tree's nodes call back on entry and exit. Both public entry
 * points lead into generate, which stores a buffered writer and a zero indent in fields of the one
 * shared instance and then starts the traversal with accept. Each begin callback prints a line and
 * raises the indent by one space, and each end callback lowers it and prints the matching line, so
 * nesting shows as leading spaces. Because this state lives in the singleton, generations must not
 * overlap.
 */
package net.sf.pelvitec.generator.service;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import net.sf.pelvitec.generator.entity.grammardefnode.GrammarDef;
import net.sf.pelvitec.generator.entity.grammardefnode.IGrammarDefNode;
import net.sf.pelvitec.generator.entity.grammardefnode.RuleDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;

public final class GrammarDefNodeToTextFile implements IGrammarDefVisitor {

  private static final GrammarDefNodeToTextFile INSTANCE = new GrammarDefNodeToTextFile();

  public static GrammarDefNodeToTextFile getInstance() {
    return INSTANCE;
  }

  private GrammarDefNodeToTextFile() {

  }

  /**
   * Set afresh by generate for each run, used by every write, and closed when that run ends.
   */
  private transient BufferedWriter bufferedWriter;

  /**
   * Current indentation in spaces; it goes up on each begin and down on each end, so it is back at
   * 0 after a complete traversal.
   */
  private transient int numberOfPad;

  /**
   * Creates or truncates the file, then hands the stream to generate, which closes it through the
   * writer chain.
   */
  public void generateTextFile(IGrammarDefNode grammarDefNode, File textFile)
      throws GrammarDefNodeVisitException {
    FileOutputStream fileOutputStream;
    try {
      fileOutputStream = new FileOutputStream(textFile);
    } catch (FileNotFoundException exception) {
      throw new GrammarDefNodeVisitException(exception);
    }

    Writer writer;
    try {
      // The charset is named by a string, which is why UnsupportedEncodingException has to be
      // handled here.
      writer = new OutputStreamWriter(fileOutputStream, "UTF8");
    } catch (UnsupportedEncodingException exception) {
      // Closes the already opened stream before rethrowing so the file handle is not left open; a
      // failure while closing is ignored so that the encoding error is the one reported.
      try {
        fileOutputStream.close();
      } catch (IOException closeException) {

      }
      throw new GrammarDefNodeVisitException(exception);
    }
    generate(grammarDefNode, writer);
  }

  public String generateToString(IGrammarDefNode grammarDefNode)
      throws GrammarDefNodeVisitException {
    // Closing a StringWriter has no effect, so its text can still be read after generate has
    // closed it.
    Writer writer = new StringWriter();
    generate(grammarDefNode, writer);
    return writer.toString();
  }

  private void generate(IGrammarDefNode grammarDefNode, Writer writer)
      throws GrammarDefNodeVisitException {
    // Both fields are reset on every call, so nothing from an earlier run carries over.
    this.bufferedWriter = new BufferedWriter(writer);
    this.numberOfPad = 0;
    try {
      grammarDefNode.accept(this);
    } finally {
      try {
        // Closing flushes the buffer and closes the given writer, which for a file also closes the
        // underlying stream, also when the visit failed.
        this.bufferedWriter.close();
      } catch (IOException exception) {
        // An exception thrown here replaces any exception that the visit had already raised.
        throw new GrammarDefNodeVisitException(exception);
      }
    }
  }

  /**
   * Shared by all beginVisit overloads. Prints "begin of " and the node's toString. Only for nodes
   * whose class is exactly StatementDef (subclasses do not match), it prints a second line at the
   * same indent naming the father statement's defined name, or "root" when there is none. At depth
   * 2, for example, a child of father X gives "  begin of ..." and then "  soon of X". The indent
   * is raised only after both lines are written.
   */
  private void cbeginVisit(IGrammarDefNode grammarDefNode) throws GrammarDefNodeVisitException {
    try {
      addPad();
      this.bufferedWriter.write("begin of ");
      this.bufferedWriter.write(grammarDefNode.toString());
      this.bufferedWriter.write('\n');

      if (grammarDefNode.getClass().equals(StatementDef.class)) {
        addPad();
        StatementDef fatherStatementDef = ((StatementDef) grammarDefNode).getFatherStatementDef();
        if (fatherStatementDef == null) {
          this.bufferedWriter.write("root");
        } else {
          this.bufferedWriter.write("soon of ");
          this.bufferedWriter.write(fatherStatementDef.getNonTerminalDefinedName());
        }

        this.bufferedWriter.write('\n');
      }
      this.numberOfPad++;
    } catch (IOException exception) {
      throw new GrammarDefNodeVisitException(exception);
    }

  }

  /**
   * Lowers the indent before padding so the end line lines up with its begin line; StatementDef
   * nodes are named by their statement type rather than by toString.
   */
  private void cendVisit(IGrammarDefNode grammarDefNode) throws GrammarDefNodeVisitException {
    try {
      this.numberOfPad--;
      addPad();
      this.bufferedWriter.write("end of ");
      if (grammarDefNode.getClass().equals(StatementDef.class)) {
        this.bufferedWriter.write(((StatementDef) grammarDefNode).getStatementDefType().toString());
      } else {
        this.bufferedWriter.write(grammarDefNode.toString());
      }
      this.bufferedWriter.write('\n');
    } catch (IOException exception) {
      throw new GrammarDefNodeVisitException(exception);
    }
  }

  /**
   * Writes one space per indent level; at depth 0 it writes nothing.
   */
  private void addPad() throws IOException {
    for (int i = 0; i < this.numberOfPad; i++) {
      this.bufferedWriter.write(' ');
    }
  }

  public void beginVisit(GrammarDef grammarDef) throws GrammarDefNodeVisitException {
    this.cbeginVisit(grammarDef);
  }

  public void endVisit(GrammarDef grammarDef) throws GrammarDefNodeVisitException {
    this.cendVisit(grammarDef);
  }

  public void beginVisit(RulesGroupListDef rulesGroupListDef) throws GrammarDefNodeVisitException {
    this.cbeginVisit(rulesGroupListDef);
  }

  public void endVisit(RulesGroupListDef rulesGroupListDef) throws GrammarDefNodeVisitException {
    this.cendVisit(rulesGroupListDef);
  }

  public void beginVisit(RulesDef rulesDef) throws GrammarDefNodeVisitException {
    this.cbeginVisit(rulesDef);
  }

  public void endVisit(RulesDef rulesDef) throws GrammarDefNodeVisitException {
    this.cendVisit(rulesDef);
  }

  public void beginVisit(RuleDef ruleDef) throws GrammarDefNodeVisitException {
    this.cbeginVisit(ruleDef);
  }

  public void endVisit(RuleDef ruleDef) throws GrammarDefNodeVisitException {
    this.cendVisit(ruleDef);
  }

  /**
   * Returns true for every statement; this is the only begin callback that reports a boolean back
   * to the traversal.
   */
  public boolean beginVisit(StatementDef statementDef) throws GrammarDefNodeVisitException {
    this.cbeginVisit(statementDef);
    return true;
  }

  public void endVisit(StatementDef statementDef) throws GrammarDefNodeVisitException {
    this.cendVisit(statementDef);
  }

}
