/*
 * Produces the optional match class of a rule. With no non-white child, or with a child carrying
 * NullParseNodeData, it stores a MatchClassDef built with no name. With a child that already
 * carries a MatchClassDef, it passes that object on unchanged. Any other data type throws
 * IllegalArgumentException.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.MatchClassDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;
import net.sf.pelvitec.parser.entity.parsenode.data.NullParseNodeData;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager for an optional match class definition.
 */
public class MatchMClass extends AbstractMatchMgrAdapter {

	public MatchMClass() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		final MatchClassDef matchClassDef;
		// An empty notWhiteIndexes means the optional part was absent from the input.
		if (notWhiteIndexes.length == 0) {
			matchClassDef = new MatchClassDef();
		}else {
			final IParseNode parseNode = parseNodes[notWhiteIndexes[0]];
			final Class<? extends IParseNode> parseNodeClass = parseNode.getClass();
			final IParseNodeData parseNodeDef = parseNode.getUniqData();
			final Class<? extends IParseNodeData> parseNodeDefClass = parseNodeDef.getClass();
			// The exact class is compared, so a subclass of either type falls through to the error
			// branch.
			if (parseNodeDefClass == NullParseNodeData.class) {
				matchClassDef = new MatchClassDef();
			}else if (parseNodeDefClass == MatchClassDef.class) {
				matchClassDef = (MatchClassDef) parseNodeDef;
			}else {
				// The message names both the node class and its data class, to help locate the
				// unexpected input.
				throw new IllegalArgumentException("bad class " + parseNodeClass + ", " + parseNodeDefClass);
			}
		}
		fatherParseNode.setData(matchClassDef);
	}

}
