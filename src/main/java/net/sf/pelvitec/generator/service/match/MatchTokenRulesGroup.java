package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.RulesDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupDef;
import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

/**
 * Service of parser. Match manager creating a tokens group from its rules.
 */
public class MatchTokenRulesGroup extends AbstractMatchMgrAdapter {

    public MatchTokenRulesGroup() {
        super();
    }

    /**
     * At least three non-white children are needed. With fewer, reading the third throws
     * ArrayIndexOutOfBoundsException before the father node gets any data.
     */
    @Override
    public void reduceAction(IParseSessionForMatchMgr parseSession,
            IParseNode fatherParseNode, IParseNode[] parseNodes,
            int[] notWhiteIndexes) throws ParserException {
        // "tokens" "{" Rules "}": the rules are the third non-white child.
        final RulesDef rulesDef = (RulesDef) parseNodes[notWhiteIndexes[2]].getUniqData();
        // The group keeps the rules alone, and the keyword and braces are dropped.
        fatherParseNode.setData(new RulesGroupDef(rulesDef));
    }

}
