/*
 * Extends a character class list. It reads the list statement from the first child and the
 * one-character statement from the second, then stores on the father node a new StatementDef built
 * from that list and that character.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager adding a character to a character class list.
 */
public class MatchInClassListChar extends AbstractMatchMgrAdapter {

	public MatchInClassListChar() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		// Children are read by raw position 0 and 1 rather than through notWhiteIndexes, so this
		// relies on the list and the character being the first two entries of parseNodes.
		final StatementDef list = (StatementDef) parseNodes[0].getUniqData();
		final StatementDef item = (StatementDef) parseNodes[1].getUniqData();
		final char terminalValue = item.getTerminalCharValue();
		final StatementDef statementDef = new StatementDef(list, terminalValue);
		fatherParseNode.setData(statementDef);
	}

}
