/*
 * Attaches a match class to an existing statement. The StatementDef at non-white position 0
 * receives the class name from the MatchClassDef at position 2 and is then passed on to the father
 * node.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.MatchClassDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager setting the match class of a statement.
 */
public class MatchRuleStm2 extends AbstractMatchMgrAdapter {

	public MatchRuleStm2() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		final StatementDef statementDef = (StatementDef) parseNodes[notWhiteIndexes[0]].getUniqData();
		final MatchClassDef matchClassDef = (MatchClassDef) parseNodes[notWhiteIndexes[2]].getUniqData();
		// The statement is changed in place rather than copied, so the child node's data and the
		// father's data are the same object.
		statementDef.setMatchClassName(matchClassDef.getMatchClassName());
		fatherParseNode.setData(statementDef);
	}

}
