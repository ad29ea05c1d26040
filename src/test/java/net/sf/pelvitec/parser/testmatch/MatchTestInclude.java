/*
 * Match for an include: when reduced, it names a file through the text of its second non-white
 * child, resolves that name against the folder of the file being read, hands a reader for it to
 * the parse session, and gives the node the value 0. Both flags are set to true, and an input file
 * that can't be opened becomes a ParserException.
 */
package net.sf.pelvitec.parser.testmatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.ParserFileReader;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Includes the file named by the second child, relative to the file being read; value 0.
 */
public class MatchTestInclude extends AbstractMatchMgrAdapter {

    @Override
    public boolean immediateReduction() {
        return true;
    }

    @Override
    public boolean needsToConfirmReduction() {
        return true;
    }

    @Override
    public void reduceAction(IParseSessionForMatchMgr parseSession, IParseNode fatherParseNode,
            IParseNode[] parseNodes, int[] notWhiteIndexes) throws ParserException {
        // The name is resolved against the parent of the current input's name; when that name has
        // no parent, File takes the child name as it stands, relative to the working folder.
        final File file = new File(new File(parseSession.getParserInputFileName()).getParentFile(),
                IntData.text(parseNodes[notWhiteIndexes[1]]));
        try {
            parseSession.include(new ParserFileReader(new FileReader(file), file.getPath()));
        } catch (FileNotFoundException exception) {
            // Opening the file is the only step that turns a missing file into a ParserException
            // naming the path.
            throw new ParserException("no file " + file, exception);
        }
        // Zero, so an include adds nothing of its own to a sum.
        fatherParseNode.setData(new IntData(0));
    }
}
