/*
 * Reduce action that attaches an optional match class to a statement and passes that statement up
 * to the father node.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.MatchClassDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchAltStmListElt2 extends AbstractMatchMgrAdapter{

	@Override
	public void reduceAction(final IParseSessionForMatchMgr parseSession,
			final IParseNode fatherParseNode,
			final IParseNode[] parseNodes, final int[] notWhiteIndexes) {
		if(_log.isDebugEnabled())_log.debug(fatherParseNode.getBeginLineNumber()+","+fatherParseNode.getBeginColumnNumber()+" "+fatherParseNode.getEndLineNumber()+","+fatherParseNode.getEndColumnNumber());

		// The first non-white child must carry a StatementDef and the second a MatchClassDef or
		// null; any other data type makes these casts throw ClassCastException.
		final StatementDef statementDef=(StatementDef)parseNodes[notWhiteIndexes[0]].getUniqData();
		final MatchClassDef matchClassDef=(MatchClassDef)parseNodes[notWhiteIndexes[1]].getUniqData();
		// When no match class was given, the statement keeps the match class name it already had.
		if(matchClassDef!=null){
			statementDef.setMatchClassName(matchClassDef.getMatchClassName());
		}
		// The same StatementDef object that was just modified is handed up.
		fatherParseNode.setData(statementDef);
	}

}
