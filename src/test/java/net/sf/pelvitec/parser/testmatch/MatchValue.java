/*
 * Gives the reduced node the data of its one non-white child, so a value passes up through rules
 * that add only white space.
 */
package net.sf.pelvitec.parser.testmatch;

import java.util.Arrays;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Passes up the data of the only child that is not white space.
 */
public class MatchValue extends AbstractMatchMgrAdapter {

    @Override
    public void reduceAction(IParseSessionForMatchMgr parseSession, IParseNode fatherParseNode,
            IParseNode[] parseNodes, int[] notWhiteIndexes) {
        // Anything but exactly one non-white child is an error, such as two values, or white space
        // only; the indexes are listed in the exception.
        if (notWhiteIndexes.length != 1) {
            throw new IllegalStateException("not white indexes " + Arrays.toString(notWhiteIndexes));
        }
        // The child's data object itself is set on the parent.
        fatherParseNode.setData(parseNodes[notWhiteIndexes[0]].getUniqData());
    }
}
