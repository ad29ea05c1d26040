/*
 * Turns the first non-white child into a rules group list. A single RulesGroupDef is wrapped in a
 * new RulesGroupListDef. An existing RulesGroupListDef, the same type MatchInclude stores for an
 * include, is passed on unchanged. Any other data type throws IllegalArgumentException.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.kernelgenerator.service.GeneratorRuntimeException;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager creating a rules group list from a rules group or a list.
 */
public class MatchRulesGroupList extends AbstractMatchMgrAdapter {

	public MatchRulesGroupList() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		final IParseNode parseNode = parseNodes[notWhiteIndexes[0]];
		final IParseNodeData parseNodeDef = parseNode.getUniqData();
		final Class<? extends IParseNodeData> parseNodeDefClass = parseNodeDef.getClass();
		final RulesGroupListDef resultRulesGroupListDef;
		// The exact class is compared, so a subclass of either type reaches the error branch.
		if (parseNodeDefClass == RulesGroupDef.class) {
			final RulesGroupDef rulesGroupDef = (RulesGroupDef) parseNodeDef;
			try {
				resultRulesGroupListDef = new RulesGroupListDef(rulesGroupDef);
			} catch (GeneratorException exception) {
				// The checked GeneratorException is wrapped as GeneratorRuntimeException, because
				// reduceAction declares only ParserException.
				throw new GeneratorRuntimeException(exception);
			}
		}else if (parseNodeDefClass == RulesGroupListDef.class) {
			resultRulesGroupListDef = (RulesGroupListDef) parseNodeDef;
		}else {
			throw new IllegalArgumentException("bad class " + parseNodeDefClass);
		}
		fatherParseNode.setData(resultRulesGroupListDef);
	}

}
