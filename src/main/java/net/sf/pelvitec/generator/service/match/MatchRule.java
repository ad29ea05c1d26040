/*
 * Builds a rule definition from a name and a statement. The identifier at non-white position 0
 * names the non-terminal and the statement at position 2 is its body. The RuleDef is created with
 * false as its third argument.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.IdDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RuleDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager creating a rule definition.
 */
public class MatchRule extends AbstractMatchMgrAdapter {

	public MatchRule() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		final IdDef idDef = (IdDef) parseNodes[notWhiteIndexes[0]].getUniqData();
		final String nonTerminalDefinedName = idDef.getIdentifier();
		final StatementDef statementDef = (StatementDef) parseNodes[notWhiteIndexes[2]].getUniqData();
		final RuleDef ruleDef = new RuleDef(nonTerminalDefinedName, statementDef, false);
		// The statement object itself is updated with the non-terminal name, so the same
		// StatementDef that the RuleDef references also records which non-terminal it defines.
		statementDef.setNonTerminalDefinedName(nonTerminalDefinedName);
		fatherParseNode.setData(ruleDef);
	}

}
