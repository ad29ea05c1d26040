/*
 * Builds a longer identifier during reduction. It takes the identifier already held by the first
 * non-white child and the character of the second non-white child, then stores on the father node
 * a new IdDef holding the two joined.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.IdDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.CharacterParseNode;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager appending a character to an identifier.
 */
public class MatchIdAfterFirst extends AbstractMatchMgrAdapter {

	public MatchIdAfterFirst() {
		super();
	}

	@Override
	public void reduceAction(IParseSessionForMatchMgr parseSession,
			IParseNode fatherParseNode, IParseNode[] parseNodes,
			int[] notWhiteIndexes) throws ParserException {
		// notWhiteIndexes maps positions among the non-white children to indexes in parseNodes, so
		// entry 0 is the identifier built so far.
		final IdDef idDef = (IdDef) parseNodes[notWhiteIndexes[0]].getUniqData();
		final String identifier = idDef.getIdentifier();
		// The terminal value is cast to char so that string concatenation appends the character
		// itself rather than its number; for example, identifier "ab" and terminal 'c' give "abc".
		final char terminalValue = (char)((CharacterParseNode) parseNodes[notWhiteIndexes[1]]).getTerminalValue();
		final IdDef resultIdDef = new IdDef(identifier + terminalValue);
		fatherParseNode.setData(resultIdDef);
	}

}
