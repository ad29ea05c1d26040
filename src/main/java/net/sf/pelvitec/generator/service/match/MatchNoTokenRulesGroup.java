/*
 * Builds a named rules group. The identifier from the second non-white child becomes the group
 * name and the rules from the fourth become its content, stored as a RulesGroupDef on the father
 * node.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.IdDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager creating a rules group from its name and rules.
 */
public class MatchNoTokenRulesGroup extends AbstractMatchMgrAdapter {

	public MatchNoTokenRulesGroup() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		// Non-white positions 0 and 2 are not read; only the name at 1 and the rules at 3 are
		// used, so the matched rule must place them there.
		final IdDef idDef = (IdDef) parseNodes[notWhiteIndexes[1]].getUniqData();
		final RulesDef rulesDef = (RulesDef) parseNodes[notWhiteIndexes[3]].getUniqData();
		final RulesGroupDef rulesGroupDef = new RulesGroupDef(idDef.getIdentifier(), rulesDef);
		fatherParseNode.setData(rulesGroupDef);
	}

}
