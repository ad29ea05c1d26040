/*
 * Joins two statements into an alternative. The StatementDef data of the first and third non-white
 * children become the left and right of a new StatementDef of type ALTERNATIVE, which is set on
 * the father node.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.EnumStatementDefType;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchAltStmList extends AbstractMatchMgrAdapter {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      final StatementDef    left             = (StatementDef) parseNodes[notWhiteIndexes[0]].getUniqData();
      // The second non-white child lies between the two operands and is not read.
      final StatementDef    right            = (StatementDef) parseNodes[notWhiteIndexes[2]].getUniqData();

      final StatementDef    resultStatementDef = new StatementDef(left, right, EnumStatementDefType.ALTERNATIVE);
      fatherParseNode.setData(resultStatementDef);
   }
}
