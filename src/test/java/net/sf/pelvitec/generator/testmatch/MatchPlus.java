package net.sf.pelvitec.generator.testmatch;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.StringValueData;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Test match class of "Sum plus Number": the sum of the first and third children that are not white.
 */
public class MatchPlus extends AbstractMatchMgrAdapter {

    @Override
    public void reduceAction(IParseSessionForMatchMgr parseSession, IParseNode fatherParseNode,
            IParseNode[] parseNodes, int[] notWhiteIndexes) {
        final int sum = value(parseNodes[notWhiteIndexes[0]]) + value(parseNodes[notWhiteIndexes[2]]);
        fatherParseNode.setData(new StringValueData(String.valueOf(sum)));
    }

    private static int value(IParseNode parseNode) {
        return Integer.parseInt(((StringValueData) parseNode.getUniqData()).getValue());
    }
}
