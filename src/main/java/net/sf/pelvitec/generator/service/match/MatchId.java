/*
 * Starts or passes on an identifier from the first non-white child. A CharacterParseNode gives a
 * new one-character IdDef. Any other node must already carry an IdDef, which is passed up as the
 * same object. Otherwise IllegalArgumentException names the node and data classes.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.IdDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.CharacterParseNode;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchId extends AbstractMatchMgrAdapter {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {
      final IParseNode     parseNode   = parseNodes[notWhiteIndexes[0]];
      final Class<? extends IParseNode> parseNodeClass = parseNode.getClass();
      final IdDef       idDef;
      // The node-class test compares exact classes, so a subclass of CharacterParseNode takes the
      // other branch.
      if(parseNodeClass ==  CharacterParseNode.class) {
         final char terminalValue = (char) ((CharacterParseNode) parseNode).getTerminalValue();
         // A char plus the empty string yields the character as text, e.g. 'x' gives "x", not its
         // numeric code.
         idDef = new IdDef(terminalValue + "");
      } else {
         final IParseNodeData  parseNodeDef = parseNode.getUniqData();
         // Null data is allowed for here: the check then fails and the message reads "null", so no
         // NullPointerException is thrown.
         final Class<? extends IParseNodeData>  parseNodeDefClass =
               parseNodeDef == null ? null : parseNodeDef.getClass();
         if(parseNodeDefClass != IdDef.class) {
            throw new IllegalArgumentException("bad class " + parseNodeClass +  ", " + parseNodeDefClass);
         }
         idDef = (IdDef) parseNodeDef;
      }
      fatherParseNode.setData(idDef);
   }
}
