/*
 * Builds the father node's data from two children. It takes the StatementDef held by the first
 * non-white child and copies into it the match class name of the MatchClassDef held by the second.
 * That same StatementDef object, now changed, is then stored on the father.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.MatchClassDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.ParseSession;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchAltStmListElt2 extends AbstractMatchMgrAdapter {

   public void reduceAction(final ParseSession parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      final StatementDef    statementDef = (StatementDef) parseNodes[notWhiteIndexes[0]].getUniqData();
      final MatchClassDef      matchClassDef  = (MatchClassDef) parseNodes[notWhiteIndexes[1]].getUniqData();
      statementDef.setMatchClassName(matchClassDef.getMatchClassName());
       fatherParseNode.setData(statementDef);
   }
}
