package net.sf.pelvitec.generator.service.match;

import java.util.ArrayList;
import java.util.List;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager creating a terminal string definition from the characters of
 * a string: none for the empty string, else the string so far and one more character.
 */
public class MatchString extends AbstractMatchMgrAdapter {

    public MatchString() {
        super();
    }

    @Override
    public void reduceAction(IParseSessionForMatchMgr parseSession,
            IParseNode fatherParseNode, IParseNode[] parseNodes,
            int[] notWhiteIndexes) throws ParserException {
        final List<Character> stringChars = new ArrayList<Character>();
        // No non-white child means the empty string, so the list stays empty. Otherwise the first
        // two non-white children are the string so far and its next character.
        if (notWhiteIndexes.length != 0) {
            final StatementDef left = (StatementDef) parseNodes[notWhiteIndexes[0]].getUniqData();
            final StatementDef right = (StatementDef) parseNodes[notWhiteIndexes[1]].getUniqData();
            for (char terminalValue : left.getTerminalString().toCharArray()) {
                stringChars.add(Character.valueOf(terminalValue));
            }
            // The new character goes last, so "ab" followed by 'c' gives "abc".
            stringChars.add(Character.valueOf(right.getTerminalCharValue()));
        }
        fatherParseNode.setData(new StatementDef(stringChars));
    }

}
