/*
 * Reduce action for the whole grammar. It builds a GrammarDef from the rule group list and an
 * optional default match class name, and stores it on the father node.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.GrammarDef;
import net.sf.pelvitec.generator.entity.grammardefnode.IdDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchGrammar extends AbstractMatchMgrAdapter{

	@Override
	public void reduceAction(final IParseSessionForMatchMgr parseSession,
			final IParseNode fatherParseNode,
			final IParseNode[] parseNodes, final int[] notWhiteIndexes) {
		final IParseNodeData uniqData = parseNodes[notWhiteIndexes[0]].getUniqData();
		final String defaultEquMatchClassName;
		// Exact-class test: only when the first child holds an IdDef does its identifier become
		// the default match class name. Any other data leaves that name null.
		if(uniqData.getClass().equals(IdDef.class)){
			defaultEquMatchClassName=((IdDef) uniqData).getIdentifier();
		}else{
			defaultEquMatchClassName=null;
		}
		// The second non-white child must hold a RulesGroupListDef, otherwise the cast throws
		// ClassCastException.
		final RulesGroupListDef rulesGroupListDef = (RulesGroupListDef)parseNodes[notWhiteIndexes[1]].getUniqData();
		
		final GrammarDef grammarDef=new GrammarDef(rulesGroupListDef,defaultEquMatchClassName);
		
		fatherParseNode.setData(grammarDef);
	}
}
