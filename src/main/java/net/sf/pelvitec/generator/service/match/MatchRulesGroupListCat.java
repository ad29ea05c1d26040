/*
 * Appends a rules group to a rules group list. The list at non-white position 0 and the group at
 * position 1 are combined by the RulesGroupListDef constructor into a new list stored on the
 * father node.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.kernelgenerator.service.GeneratorRuntimeException;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager appending a rules group to a rules group list.
 */
public class MatchRulesGroupListCat extends AbstractMatchMgrAdapter {

	public MatchRulesGroupListCat() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		final RulesGroupListDef rulesGroupListDef = (RulesGroupListDef) parseNodes[notWhiteIndexes[0]].getUniqData();
		final RulesGroupDef rulesGroupDef = (RulesGroupDef) parseNodes[notWhiteIndexes[1]].getUniqData();
		final RulesGroupListDef resultRulesGroupListDef;
		try {
			// A GeneratorException raised by the constructor is rethrown as the unchecked
			// GeneratorRuntimeException, since reduceAction declares only ParserException. The
			// reduction then ends without setting data on the father node.
			resultRulesGroupListDef = new RulesGroupListDef(rulesGroupListDef, rulesGroupDef);
		} catch (GeneratorException exception) {
			throw new GeneratorRuntimeException(exception);
		}
		fatherParseNode.setData(resultRulesGroupListDef);
	}

}
