/*
 * Passes the statement at non-white position 0 up to the father node unchanged; the cast throws
 * ClassCastException if that child carries anything else.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager passing on a statement.
 */
public class MatchRuleStmSt2 extends AbstractMatchMgrAdapter {

	public MatchRuleStmSt2() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		// No copy is made, so later in-place updates to the father's statement also change this
		// child's data.
		final StatementDef statementDef = (StatementDef) parseNodes[notWhiteIndexes[0]].getUniqData();
		fatherParseNode.setData(statementDef);
	}

}
