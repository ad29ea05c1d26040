/*
 * Turns the first non-white child into a RulesDef. A single RuleDef is wrapped in a new RulesDef,
 * and an existing RulesDef is passed on as it is. Any other data type throws
 * IllegalArgumentException. A GeneratorException from building the new RulesDef is rethrown
 * unchecked as GeneratorRuntimeException, because reduceAction declares only ParserException.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.RuleDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesDef;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.kernelgenerator.service.GeneratorRuntimeException;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager creating a rules definition from a rule or rules.
 */
public class MatchRules extends AbstractMatchMgrAdapter {

	public MatchRules() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		final IParseNode parseNode = parseNodes[notWhiteIndexes[0]];
		final IParseNodeData parseNodeDef = parseNode.getUniqData();
		final Class<? extends IParseNodeData> parseNodeDefClass = parseNodeDef.getClass();
		final RulesDef rulesDef;
		// The exact class is compared, so a subclass of RuleDef or RulesDef would reach the error
		// branch.
		if (parseNodeDefClass == RuleDef.class) {
			try {
				rulesDef = new RulesDef((RuleDef) parseNodeDef);
			} catch (GeneratorException exception) {
				throw new GeneratorRuntimeException(exception);
			}
		}else if (parseNodeDefClass == RulesDef.class) {
			rulesDef = (RulesDef) parseNodeDef;
		}else {
			throw new IllegalArgumentException("bad class " + parseNodeDefClass);
		}
		fatherParseNode.setData(rulesDef);
	}

}
