/*
 * Turns an identifier into a match class definition. It reads the IdDef from the second non-white
 * child and stores on the father node a MatchClassDef named by that identifier.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.IdDef;
import net.sf.pelvitec.generator.entity.grammardefnode.MatchClassDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager creating a match class definition from an identifier.
 */
public class MatchMClassId extends AbstractMatchMgrAdapter {

	public MatchMClassId() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		// Index 1 skips the first non-white child, which this manager does not read; the name
		// comes only from the second.
		final IdDef idDef = (IdDef) parseNodes[notWhiteIndexes[1]].getUniqData();
		final String identifier = idDef.getIdentifier();
		final MatchClassDef matchClassDef = new MatchClassDef(identifier);
		fatherParseNode.setData(matchClassDef);
	}

}
