/*
 * Builds a MatchClassDef named after the identifier in the IdDef of the second non-white child and
 * stores it on the father node; the first non-white child is not read.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.IdDef;
import net.sf.pelvitec.generator.entity.grammardefnode.MatchClassDef;
import net.sf.pelvitec.parser.entity.ParseSession;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchMClassId extends AbstractMatchMgrAdapter {

    public void reduceAction(final ParseSession parseSession, final IParseNode fatherParseNode,
            final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

        // The cast requires that child to hold an IdDef, otherwise ClassCastException is thrown.
        final IdDef idDef = (IdDef) parseNodes[notWhiteIndexes[1]].getUniqData();
        final String identifier = idDef.getIdentifier();
        final MatchClassDef matchClassDef = new MatchClassDef(identifier);
        fatherParseNode.setData(matchClassDef);
    }
}
