/*
 * Grows an identifier by one character. The IdDef of the first non-white child gives the text so
 * far, and the CharacterParseNode at the second gives the next character. A new IdDef holds the
 * joined text; the old IdDef is left as it was.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.IdDef;
import net.sf.pelvitec.parser.entity.ParseSession;
import net.sf.pelvitec.parser.entity.parsenode.CharacterParseNode;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchIdAfterFirst extends AbstractMatchMgrAdapter {

   public void reduceAction(final ParseSession parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      final IdDef             idDef       = (IdDef) parseNodes[notWhiteIndexes[0]].getUniqData();
      final String            identifier  = idDef.getIdentifier();
      final char              terminalValue = (char) ((CharacterParseNode) parseNodes[notWhiteIndexes[1]]).getTerminalValue();
      // A String plus a char appends the character itself, not its code, e.g. "ab" and 'c' give
      // "abc".
      final IdDef             resultIdDef = new IdDef(identifier + terminalValue);
      fatherParseNode.setData(resultIdDef);
   }
}
