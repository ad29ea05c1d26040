/*
 * Builds a one-character StatementDef from two hexadecimal digits, held as StatementDef terminal
 * chars in the third and fourth non-white children.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchCharFromHexa extends AbstractMatchMgrAdapter  {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      final char digit1    = ((StatementDef) parseNodes[notWhiteIndexes[2]].getUniqData()).getTerminalCharValue();    // skip the two prefix nodes
      final char digit2    = ((StatementDef) parseNodes[notWhiteIndexes[3]].getUniqData()).getTerminalCharValue();
      final StringBuilder  builder = new StringBuilder(2);
      builder.append(digit1);
      builder.append(digit2);
      // The digits are parsed in base 16, e.g. '4' and '1' give "41", which is 65, the char 'A'.
      // Two digits keep the value within 0 to 255, and a non-hex digit makes parseInt throw
      // NumberFormatException.
      final char   terminalValue = (char) Integer.parseInt(builder.toString(), 16);
      fatherParseNode.setData(new StatementDef(terminalValue));
   }
}
