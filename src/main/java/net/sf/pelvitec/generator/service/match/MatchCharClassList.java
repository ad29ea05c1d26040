/*
 * Extends a character class list. The StatementDef of the first non-white child is the list so far
 * and that of the second is the next element. A new StatementDef built from both is set on the
 * father node.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchCharClassList extends AbstractMatchMgrAdapter {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      final StatementDef    list          = (StatementDef) parseNodes[notWhiteIndexes[0]].getUniqData();
      final StatementDef    elt           = (StatementDef) parseNodes[notWhiteIndexes[1]].getUniqData();
      final StatementDef    statementDef  = new StatementDef(list, elt);

      fatherParseNode.setData(statementDef);
   }
}
