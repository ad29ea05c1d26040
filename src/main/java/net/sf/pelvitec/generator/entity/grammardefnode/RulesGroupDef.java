package net.sf.pelvitec.generator.entity.grammardefnode;

import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;

/**
 * Parse node data of a rules group: "rules WS { ... }", rules with the white space non terminal
 * WS between their operands, or "tokens { ... }", token rules without white space.
 */
public final class RulesGroupDef implements IParseNodeData {

    /**
     * The empty name marks no white space; RulesGroupListDef uses it as the map key of the token
     * rules.
     */
    private static final String NO_WHITE_SPACE = "";

    private final String whiteSpaceNonTerminalName;
    private final RulesDef rulesDef;
    private final boolean token;

    /**
     * Group of non token rules.
     * 
     * @param whiteSpaceNonTerminalName
     *            name of the white space non terminal of the group
     * @param rulesDef
     *            the rules of the group
     */
    public RulesGroupDef(String whiteSpaceNonTerminalName, RulesDef rulesDef) {
        // The name is not checked: a non token group named "" shares the key of the token groups
        // in RulesGroupListDef.
        this.whiteSpaceNonTerminalName = whiteSpaceNonTerminalName;
        this.rulesDef = rulesDef;
        this.token = false;
    }

    /**
     * Group of token rules; its white space name is "".
     * 
     * @param rulesDef
     *            the token rules of the group
     */
    public RulesGroupDef(RulesDef rulesDef) {
        this.whiteSpaceNonTerminalName = NO_WHITE_SPACE;
        this.rulesDef = rulesDef;
        // A true flag makes RulesGroupListDef mark every rule statement of this group as a token.
        this.token = true;
    }

    /**
     * @return the white space non terminal name, "" for a tokens group
     */
    public String getWhiteSpaceNonTerminalName() {
        return whiteSpaceNonTerminalName;
    }

    public RulesDef getRulesDef() {
        return rulesDef;
    }

    /**
     * @return true for a tokens group
     */
    public boolean isToken() {
        return token;
    }

    @Override
    public String toString() {
        return "RulesGroupDef, white space: \"" + whiteSpaceNonTerminalName + "\", token: " + token;
    }
}
