/*
 * Reduce action that ignores the matched children and stores on the father node a new StatementDef
 * for the tab character, so its rule yields a one-character terminal.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchTab extends AbstractMatchMgrAdapter
{

	@Override
	public void reduceAction(final IParseSessionForMatchMgr parseSession,
			final IParseNode fatherParseNode,
			final IParseNode[] parseNodes, final int[] notWhiteIndexes)
	{
		/** Tab */
		final char terminalValue = '\t';
		fatherParseNode.setData(new StatementDef(terminalValue));
	}

}
