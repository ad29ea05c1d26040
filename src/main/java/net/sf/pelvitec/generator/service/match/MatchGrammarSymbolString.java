/*
 * Passes the data of the first non-white child up to the father node unchanged, whatever its type,
 * so father and child share the same data object.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchGrammarSymbolString extends AbstractMatchMgrAdapter {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      fatherParseNode.setData(parseNodes[notWhiteIndexes[0]].getUniqData());
   }
}
