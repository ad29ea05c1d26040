/*
 * Reduces its match to a statement for the single character '\n' and stores it on the father node.
 * None of the child nodes are read.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager creating a new line character statement.
 */
public class MatchNewLine extends AbstractMatchMgrAdapter {

	public MatchNewLine() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		// The character is fixed here rather than taken from a terminal child, so it does not
		// depend on the matched text.
		final char terminalValue = '\n';
		final StatementDef statementDef = new StatementDef(terminalValue);
		fatherParseNode.setData(statementDef);
	}

}
