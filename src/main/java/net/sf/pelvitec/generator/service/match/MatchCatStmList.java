/*
 * Concatenates two statements. The StatementDef data of the first and second non-white children
 * become the left and right of a new StatementDef of type CONCAT, stored on the father node.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.EnumStatementDefType;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchCatStmList extends AbstractMatchMgrAdapter {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      final StatementDef    left             = (StatementDef) parseNodes[notWhiteIndexes[0]].getUniqData();
      final StatementDef    right            = (StatementDef) parseNodes[notWhiteIndexes[1]].getUniqData();

      // The children's order is kept, so for input A followed by B the result has A on the left
      // and B on the right.
      final StatementDef    resultStatementDef = new StatementDef(left, right, EnumStatementDefType.CONCAT);
      fatherParseNode.setData(resultStatementDef);
   }
}
