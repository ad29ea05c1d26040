/*
 * Gives the father node a StatementDef created with no arguments, reading none of the children.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager creating an empty statement.
 */
public class MatchRuleStmSt1 extends AbstractMatchMgrAdapter {

	public MatchRuleStmSt1() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		// A fresh object per reduction keeps later in-place updates, such as setMatchClassName in
		// MatchRuleStm2, from reaching other statements.
		final StatementDef statementDef = new StatementDef();
		fatherParseNode.setData(statementDef);
	}

}
