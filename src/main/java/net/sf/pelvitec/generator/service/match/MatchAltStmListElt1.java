/*
 * Creates a fresh StatementDef, gives it the match class name from the MatchClassDef held by the
 * first non-white child, and stores it on the father node.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.MatchClassDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchAltStmListElt1 extends AbstractMatchMgrAdapter {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      // A new object is built here, so no child's data object is changed.
      final StatementDef    statementDef = new StatementDef();
      final MatchClassDef      matchClassDef  = (MatchClassDef) parseNodes[notWhiteIndexes[0]].getUniqData();
      statementDef.setMatchClassName(matchClassDef.getMatchClassName());
       fatherParseNode.setData(statementDef);
   }
}
