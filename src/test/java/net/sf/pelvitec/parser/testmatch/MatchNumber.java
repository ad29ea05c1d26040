/*
 * Sets the reduced node's data to the decimal value of all characters under it.
 */
package net.sf.pelvitec.parser.testmatch;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * The value of a number written in decimal.
 */
public class MatchNumber extends AbstractMatchMgrAdapter {

    @Override
    public void reduceAction(IParseSessionForMatchMgr parseSession, IParseNode fatherParseNode,
            IParseNode[] parseNodes, int[] notWhiteIndexes) {
        // The text of the whole subtree is parsed, so "12" gives 12, not 1 and 2; text that is not
        // a decimal int, or is out of int range, makes parseInt throw NumberFormatException.
        fatherParseNode.setData(new IntData(Integer.parseInt(IntData.text(fatherParseNode))));
    }
}
