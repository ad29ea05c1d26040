/*
 * Builds a range StatementDef from the terminal chars of the first and third non-white children,
 * e.g. 'a' and 'z' for the range a to z, and stores it on the father.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchCharRange extends AbstractMatchMgrAdapter {

   public void reduceAction(final IParseSessionForMatchMgr parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      final char first  = ((StatementDef) (parseNodes[notWhiteIndexes[0]].getUniqData())).getTerminalCharValue();
      final char last   = ((StatementDef) (parseNodes[notWhiteIndexes[2]].getUniqData())).getTerminalCharValue();
      // No order check happens here; first and last go to the constructor as read.
      final StatementDef statementDef   = new StatementDef(first, last);
      fatherParseNode.setData(statementDef);
   }
}
