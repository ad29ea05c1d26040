package net.sf.pelvitec.generator.testmatch;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.StringValueData;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Test match class of "neg Number": the opposite of the last child that is not white.
 */
public class MatchNeg extends AbstractMatchMgrAdapter {

    @Override
    public void reduceAction(IParseSessionForMatchMgr parseSession, IParseNode fatherParseNode,
            IParseNode[] parseNodes, int[] notWhiteIndexes) {
        final String value = ((StringValueData) parseNodes[notWhiteIndexes[notWhiteIndexes.length - 1]].getUniqData()).getValue();
        fatherParseNode.setData(new StringValueData(String.valueOf(-Integer.parseInt(value))));
    }
}
