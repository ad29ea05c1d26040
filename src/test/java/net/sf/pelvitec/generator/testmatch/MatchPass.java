package net.sf.pelvitec.generator.testmatch;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Test default equ match class: passes up the data of the first child that is not white space.
 */
public class MatchPass extends AbstractMatchMgrAdapter {

    @Override
    public void reduceAction(IParseSessionForMatchMgr parseSession, IParseNode fatherParseNode,
            IParseNode[] parseNodes, int[] notWhiteIndexes) {
        fatherParseNode.setData(parseNodes[notWhiteIndexes[0]].getUniqData());
    }
}
