/*
 * Wraps the identifier text of the IdDef held by the first non-white child in a new StatementDef
 * built from that string, and sets it on the father node. Only the text is carried over, not the
 * IdDef object itself.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.IdDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchGrammarSymbolId extends AbstractMatchMgrAdapter {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      final IdDef       idDef          = (IdDef) parseNodes[notWhiteIndexes[0]].getUniqData();
      final String             identifier     = idDef.getIdentifier();
      final StatementDef    statementDef   = new StatementDef(identifier);
      fatherParseNode.setData(statementDef);
   }
}
