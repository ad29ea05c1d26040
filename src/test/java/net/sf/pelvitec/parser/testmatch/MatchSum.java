package net.sf.pelvitec.parser.testmatch;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * The sum of the values of the first two children that are not white space.
 */
public class MatchSum extends AbstractMatchMgrAdapter {

    @Override
    public void reduceAction(IParseSessionForMatchMgr parseSession, IParseNode fatherParseNode,
            IParseNode[] parseNodes, int[] notWhiteIndexes) {
        // Needs at least two non-white children holding IntData; later ones are ignored.
        final int first = ((IntData) parseNodes[notWhiteIndexes[0]].getUniqData()).getValue();
        final int second = ((IntData) parseNodes[notWhiteIndexes[1]].getUniqData()).getValue();
        // Int addition wraps: Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
        fatherParseNode.setData(new IntData(first + second));
    }
}
