/*
 * Passes the data of the second non-white child up to the father node unchanged, so a grouped
 * statement carries the very same object as its inner statement.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager passing on the data of the grouped statement.
 */
public class MatchPrimaryStmGroup extends AbstractMatchMgrAdapter {

	public MatchPrimaryStmGroup() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		// Index 1 takes the second non-white child; the children at positions 0 and 2 are not
		// read.
		fatherParseNode.setData(parseNodes[notWhiteIndexes[1]].getUniqData());
	}

}
