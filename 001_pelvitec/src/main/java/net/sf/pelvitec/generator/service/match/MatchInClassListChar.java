/*
 * Appends one character to a character list: builds a new StatementDef from the list StatementDef
 * and the terminal char of the next StatementDef, and sets it on the father.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.ParseSession;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchInClassListChar extends AbstractMatchMgrAdapter {

   public void reduceAction(final ParseSession parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      // Children are taken from parseNodes positions 0 and 1 directly, not through
      // notWhiteIndexes.
      final StatementDef    list          = (StatementDef) parseNodes[0].getUniqData();
      final char            terminalValue = ((StatementDef) parseNodes[1].getUniqData()).getTerminalCharValue();
      final StatementDef    statementDef  = new StatementDef(list, terminalValue);

      fatherParseNode.setData(statementDef);
   }
}
