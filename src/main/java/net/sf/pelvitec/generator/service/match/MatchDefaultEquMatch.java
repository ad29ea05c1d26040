/*
 * Reduce action that passes the first non-white child's data up to the father node, refusing a
 * child that carries only placeholder data.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;
import net.sf.pelvitec.parser.entity.parsenode.data.NullParseNodeData;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchDefaultEquMatch extends AbstractMatchMgrAdapter{

	@Override
	public void reduceAction(final IParseSessionForMatchMgr parseSession,
			final IParseNode fatherParseNode,
			final IParseNode[] parseNodes, final int[] notWhiteIndexes) {
		final IParseNode parseNode = parseNodes[notWhiteIndexes[0]];
		final IParseNodeData uniqData = parseNode.getUniqData();
		// The test compares exact classes, so a subclass of NullParseNodeData would pass. A null
		// data value would fail earlier, at getClass.
		if(NullParseNodeData.class.equals(uniqData.getClass())){
			throw new IllegalStateException();
		}
		fatherParseNode.setData(uniqData);
	}

}
