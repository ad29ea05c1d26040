/*
 * Builds a one-character StatementDef from an escaped character. The second non-white child must
 * be a CharacterParseNode, and its terminal value, narrowed to char, is used as is.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.CharacterParseNode;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchCharFromEscape extends AbstractMatchMgrAdapter {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      // The first non-white child is never read, and the character is taken literally with no
      // mapping, e.g. an escaped 'n' stays 'n'.
      final CharacterParseNode characterParseNode         = (CharacterParseNode) parseNodes[notWhiteIndexes[1]];   // skip the escape character
      final char terminalValue = (char) characterParseNode.getTerminalValue();
      fatherParseNode.setData(new StatementDef(terminalValue));
   }
}
