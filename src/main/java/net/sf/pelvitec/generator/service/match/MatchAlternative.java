/*
 * Reduce action that passes the data of the first non-white child up to the father node unchanged.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchAlternative extends AbstractMatchMgrAdapter{

	@Override
	public void reduceAction(final IParseSessionForMatchMgr parseSession,
			final IParseNode fatherParseNode,
			final IParseNode[] parseNodes, final int[] notWhiteIndexes) {
		// Children after the first non-white one are ignored.
		final IParseNodeData uniqData = parseNodes[notWhiteIndexes[0]].getUniqData();
		fatherParseNode.setData(uniqData);
	}
}
