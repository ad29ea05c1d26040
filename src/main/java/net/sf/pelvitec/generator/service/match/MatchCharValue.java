/*
 * Passes the StatementDef held by the second non-white child up to the father node. The cast
 * throws ClassCastException for any other data type, and the first non-white child is not read.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchCharValue extends AbstractMatchMgrAdapter {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      final IParseNode      parseNode      = parseNodes[notWhiteIndexes[1]]; 
      final StatementDef    statementDef  = (StatementDef) parseNode.getUniqData();
      fatherParseNode.setData(statementDef);
   }
}
