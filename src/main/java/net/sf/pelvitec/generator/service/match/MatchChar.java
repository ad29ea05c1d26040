/*
 * Turns a single character into a StatementDef. The first non-white child must be a
 * CharacterParseNode, whose terminal value is narrowed to char and wrapped in a new StatementDef
 * on the father node.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.CharacterParseNode;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchChar extends AbstractMatchMgrAdapter {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      // Any other node type here throws ClassCastException.
      final CharacterParseNode characterParseNode         = (CharacterParseNode) parseNodes[notWhiteIndexes[0]];
      final char terminalValue = (char) characterParseNode.getTerminalValue();
      fatherParseNode.setData(new StatementDef(terminalValue));
   }
}
