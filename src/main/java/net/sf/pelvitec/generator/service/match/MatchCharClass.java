/*
 * Passes the data of the second non-white child to the father node unchanged, with no cast or
 * check; the first non-white child is not read.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchCharClass extends AbstractMatchMgrAdapter {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      fatherParseNode.setData(parseNodes[notWhiteIndexes[1]].getUniqData());
   }
}
