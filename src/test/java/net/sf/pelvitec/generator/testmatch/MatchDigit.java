/*
 * Match class for a number token: it appends the new digit character to the digits the shorter
 * number already carries.
 */
package net.sf.pelvitec.generator.testmatch;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.CharacterParseNode;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.StringValueData;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Test match class of a number token: its digits so far, then one more digit (a bare character).
 */
public class MatchDigit extends AbstractMatchMgrAdapter {

    @Override
    public void reduceAction(IParseSessionForMatchMgr parseSession, IParseNode fatherParseNode,
            IParseNode[] parseNodes, int[] notWhiteIndexes) {
        // One non-white child means the first digit, so the prefix is empty; otherwise child 0 is
        // the previous Number, whose data holds its digits.
        final String digits = notWhiteIndexes.length == 1 ? ""
                : ((StringValueData) parseNodes[notWhiteIndexes[0]].getUniqData()).getValue();
        final CharacterParseNode digit = (CharacterParseNode) parseNodes[notWhiteIndexes[notWhiteIndexes.length - 1]];
        // For "12": the prefix "1" plus the character '2' gives "12" as the father's data.
        fatherParseNode.setData(new StringValueData(digits + (char) digit.getTerminalValue()));
    }
}
