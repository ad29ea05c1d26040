/*
 * Writes an indented text outline of a grammar definition tree to a UTF-8 file by visiting the
 * tree. generateTextFile opens the writer, resets the indent depth and passes this visitor to the
 * root node's accept method. Each beginVisit writes "begin of" plus the node and deepens the
 * indent by one space. Each endVisit lowers the indent and writes "end of". The writer and depth
 * are fields of one shared instance, so they carry state between calls.
 */
package net.sf.pelvitec.generator.service;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import net.sf.pelvitec.generator.entity.grammardefnode.GrammarDef;
import net.sf.pelvitec.generator.entity.grammardefnode.IGrammarDefNode;
import net.sf.pelvitec.generator.entity.grammardefnode.RuleDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;

public final class GrammarDefNodeToTextFile
implements IGrammarDefVisitor
{
    /**
     * Single shared instance; each generateTextFile call overwrites its writer and indent depth.
     */
    private static final GrammarDefNodeToTextFile INSTANCE = new GrammarDefNodeToTextFile();
    
    /**
     * Gets the singleton
     * @return the singleton.
     */
    public static GrammarDefNodeToTextFile
    getInstance()
    {
        return INSTANCE;
    }
    
    // ------- field ----------------------------------------------------------------------------- field ---------------------
    /**
     * The buffer writer
     */
    private transient BufferedWriter bufferedWriter;
    /**
     * Current indentation in spaces; it rises by one after each begin line and falls by one before
     * each end line, so matched begin/end pairs bring it back to zero.
     */
    private transient int numberOfPad;
    
    private GrammarDefNodeToTextFile()
    {
        super();
    }
    
    /**
     * Generates a text file representing a grammar def node
     * @param grammarDefNode the grammar def node.
     * @param textFile the file to generate.
     * @throws GrammarDefNodeVisitException if there is a creation error.
     */
    public void
    generateTextFile(IGrammarDefNode grammarDefNode, File textFile)
    throws GrammarDefNodeVisitException
    {
        FileOutputStream fileOutputStream;
        try
        {
            // A file that cannot be opened for writing, such as a directory path, is reported as
            // the visit exception.
            fileOutputStream = new FileOutputStream(textFile);
        }
        catch(FileNotFoundException exception)
        {
            throw new GrammarDefNodeVisitException(exception);
        }
        
        OutputStreamWriter outputStreamWriter;
        try
        {
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF8");
        }
        catch(UnsupportedEncodingException exception)
        {
            // The raw stream is closed here because no writer owns it yet; a failure to close is
            // ignored so that the encoding error is the one reported.
            try
            {
                fileOutputStream.close();
            }
            catch(IOException closeException)
            {
                // no op
            }
            throw new GrammarDefNodeVisitException(exception);
        }
        
        bufferedWriter = new BufferedWriter(outputStreamWriter);
        // Reset so that a previous run that failed midway does not leave extra indentation.
        numberOfPad = 0;
        try
        {
            // Visit exceptions propagate after the finally block closes the writer; if the close
            // also fails, its exception replaces the original one.
            grammarDefNode.accept(this);
        }
        finally
        {
            try
            {
                // Closing flushes the buffered text, and closes the file also when the visit
                // failed.
                bufferedWriter.close();
            }
            catch(IOException exception)
            {
                throw new GrammarDefNodeVisitException(exception);
            }
        }
    }
    
    private void
    cbeginVisit(IGrammarDefNode grammarDefNode)
    throws GrammarDefNodeVisitException
    {
        try
        {
            addPad();
            bufferedWriter.write("begin of ");
            bufferedWriter.write(grammarDefNode.toString());
            bufferedWriter.write('\n');
            // Example: the root at depth 0 writes "begin of X" with no indent, and its children at
            // depth 1 get one leading space.
            numberOfPad++;
        }
        catch(IOException exception)
        {
            throw new GrammarDefNodeVisitException(exception);
        }
    }
    
    /**
     * Generic code for {@link #endVisit(GrammarDef)} and so on
     * @param grammarDefNode the visited node
     * @throws GrammarDefNodeVisitException 
     */
    private void
    cendVisit(IGrammarDefNode grammarDefNode)
    throws GrammarDefNodeVisitException
    {
        try
        {
            // Decrementing before padding aligns the end line with its matching begin line.
            numberOfPad--;
            addPad();
            bufferedWriter.write("end of ");
            // The class must match exactly, so subclasses of StatementDef fall through to
            // toString; for a plain statement, only its statement type is printed on the end line.
            if (grammarDefNode.getClass().equals(StatementDef.class))
            {
                bufferedWriter.write(((StatementDef)grammarDefNode).getStatementDefType().toString());
            }
            else
            {
                bufferedWriter.write(grammarDefNode.toString());
            }
            bufferedWriter.write('\n');
        }
        catch(IOException exception)
        {
            throw new GrammarDefNodeVisitException(exception);
        }
    }
    
    private void
    addPad()
    throws IOException
    {
        for(int counter = 0;
            counter < numberOfPad;
            counter++
           )
        {
            // One space per nesting level; at depth zero nothing is written.
            bufferedWriter.write(' ');
        }
    }
    
    // ------- interface implementation --------- interface implementation  ----------------------
    @Override
    public void beginVisit(GrammarDef grammarDef)
    throws GrammarDefNodeVisitException
    {
        // Every typed overload forwards to the shared helpers, so the output format is the same
        // for all node types except the statement end line.
        cbeginVisit(grammarDef);
    }
    
    @Override
    public void endVisit(GrammarDef grammarDef)
    throws GrammarDefNodeVisitException
    {
        cendVisit(grammarDef);
    }
    
    @Override
    public void beginVisit(RulesGroupListDef rulesGroupListDef)
    throws GrammarDefNodeVisitException
    {
        cbeginVisit(rulesGroupListDef);
    }
    
    @Override
    public void endVisit(RulesGroupListDef rulesGroupListDef)
    throws GrammarDefNodeVisitException
    {
        cendVisit(rulesGroupListDef);
    }
    
    @Override
    public void beginVisit(RulesDef rulesDef)
    throws GrammarDefNodeVisitException
    {
        cbeginVisit(rulesDef);
    }
    
    @Override
    public void endVisit(RulesDef rulesDef)
    throws GrammarDefNodeVisitException
    {
        cendVisit(rulesDef);
    }
    
    @Override
    public void beginVisit(RuleDef ruleDef)
    throws GrammarDefNodeVisitException
    {
        cbeginVisit(ruleDef);
    }
    
    @Override
    public void endVisit(RuleDef ruleDef)
    throws GrammarDefNodeVisitException
    {
        cendVisit(ruleDef);
    }
    
    @Override
    public boolean beginVisit(StatementDef statementDef)
    throws GrammarDefNodeVisitException
    {
        // Always returns true after writing the begin line.
        cbeginVisit(statementDef);
        
        return true;
    }
    
    @Override
    public void endVisit(StatementDef statementDef)
    throws GrammarDefNodeVisitException
    {
        cendVisit(statementDef);
    }
}
