/*
 * Appends a rule to a rules list. The RulesDef at non-white position 0 and the RuleDef at position
 * 1 are combined into a new RulesDef stored on the father node.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.RuleDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesDef;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.kernelgenerator.service.GeneratorRuntimeException;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager appending a rule to rules.
 */
public class MatchRulesCat extends AbstractMatchMgrAdapter {

	public MatchRulesCat() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		final RulesDef rulesDef = (RulesDef) parseNodes[notWhiteIndexes[0]].getUniqData();
		final RuleDef ruleDef = (RuleDef) parseNodes[notWhiteIndexes[1]].getUniqData();
		final RulesDef resultRulesDef;
		try {
			// A GeneratorException from the constructor is wrapped as GeneratorRuntimeException,
			// because the only checked exception reduceAction may throw is ParserException. In
			// that case the father node is left without the new data.
			resultRulesDef = new RulesDef(rulesDef, ruleDef);
		} catch (GeneratorException exception) {
			throw new GeneratorRuntimeException(exception);
		}
		fatherParseNode.setData(resultRulesDef);
	}

}
