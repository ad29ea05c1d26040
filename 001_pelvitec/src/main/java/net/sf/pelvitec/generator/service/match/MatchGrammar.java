/*
 * Wraps the RulesGroupListDef held by the first non-white child in a new GrammarDef and stores
 * that as the father node's data.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.GrammarDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.parser.entity.ParseSession;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchGrammar extends AbstractMatchMgrAdapter {

   public void reduceAction(final ParseSession parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      // The cast throws ClassCastException if the child holds any other data type, so this child
      // must already carry a RulesGroupListDef.
      final RulesGroupListDef   rulesGroupListDef  = (RulesGroupListDef) parseNodes[notWhiteIndexes[0]].getUniqData();
      final GrammarDef          grammarDef         = new GrammarDef(rulesGroupListDef);
      fatherParseNode.setData(grammarDef);
   }
}
