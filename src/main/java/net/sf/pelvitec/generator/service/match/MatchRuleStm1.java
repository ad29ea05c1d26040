/*
 * Starts a new statement that carries only a match class. A fresh StatementDef takes the class
 * name from the MatchClassDef at non-white position 1 and is stored on the father node.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.MatchClassDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager creating a statement with a match class.
 */
public class MatchRuleStm1 extends AbstractMatchMgrAdapter {

	public MatchRuleStm1() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		final StatementDef statementDef = new StatementDef();
		final MatchClassDef matchClassDef = (MatchClassDef) parseNodes[notWhiteIndexes[1]].getUniqData();
		// Only the name is copied; the statement does not keep the MatchClassDef object itself.
		statementDef.setMatchClassName(matchClassDef.getMatchClassName());
		fatherParseNode.setData(statementDef);
	}

}
