/*
 * Builds a one-character StatementDef from four hexadecimal digits, read as StatementDef terminal
 * chars from the third to the sixth non-white children.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchCharFromUnicode extends AbstractMatchMgrAdapter  {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      final char digit1    = ((StatementDef) parseNodes[notWhiteIndexes[2]].getUniqData()).getTerminalCharValue();   // skip the two prefix nodes
      final char digit2    = ((StatementDef) parseNodes[notWhiteIndexes[3]].getUniqData()).getTerminalCharValue();
      final char digit3    = ((StatementDef) parseNodes[notWhiteIndexes[4]].getUniqData()).getTerminalCharValue();
      final char digit4    = ((StatementDef) parseNodes[notWhiteIndexes[5]].getUniqData()).getTerminalCharValue();
      // Digits are appended in reading order, so the first one is the most significant.
      final StringBuilder  builder = new StringBuilder(4);
      builder.append(digit1);
      builder.append(digit2);
      builder.append(digit3);
      builder.append(digit4);
      // Base-16 parsing of, say, "00e9" gives 233. Four digits stay within 0 to 0xFFFF, so the
      // cast to char loses nothing, and a non-hex digit makes parseInt throw
      // NumberFormatException.
      final char   terminalValue = (char) Integer.parseInt(builder.toString(), 16);
      fatherParseNode.setData(new StatementDef(terminalValue));
   }
}
