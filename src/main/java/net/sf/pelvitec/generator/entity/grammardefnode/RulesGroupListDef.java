package net.sf.pelvitec.generator.entity.grammardefnode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.pelvitec.generator.service.GrammarDefNodeVisitException;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;

/**
 * The rules groups of a grammar. Adding a group gives its white space non terminal name to every
 * statement of its rules ("" for a tokens group), makes each rule's statement of a tokens group a
 * token, and gathers the rules' statements by rule name and the rules by white space name.
 */
public class RulesGroupListDef implements IGrammarDefNode {

    private final List<RulesDef> rulesDefList;
    /**
     * LinkedHashMap keeps the order of definition, which the getters return.
     */
    private final Map<String, StatementDef> statementDefByNonTerminalNameMap;
    private final Map<String, RulesDef> rulesDefByWhiteSpaceNameMap;

    /**
     * An empty list, as an included file yields.
     */
    public RulesGroupListDef() {
        rulesDefList = new ArrayList<RulesDef>();
        statementDefByNonTerminalNameMap = new LinkedHashMap<String, StatementDef>();
        rulesDefByWhiteSpaceNameMap = new LinkedHashMap<String, RulesDef>();
    }

    /**
     * A list of one group.
     * 
     * @param rulesGroupDef
     *            the group
     * @throws GeneratorException
     *             a rule name is defined twice
     */
    public RulesGroupListDef(RulesGroupDef rulesGroupDef) throws GeneratorException {
        this();
        add(rulesGroupDef);
    }

    /**
     * The groups of the given list followed by one more group; the given list is not changed.
     * 
     * @param rulesGroupListDef
     *            the groups so far
     * @param rulesGroupDef
     *            the group to append
     * @throws GeneratorException
     *             a rule name is defined twice
     */
    public RulesGroupListDef(RulesGroupListDef rulesGroupListDef, RulesGroupDef rulesGroupDef)
            throws GeneratorException {
        // Lists and maps are copied so the given list keeps its content; the statements themselves
        // are shared.
        rulesDefList = new ArrayList<RulesDef>(rulesGroupListDef.rulesDefList);
        statementDefByNonTerminalNameMap = new LinkedHashMap<String, StatementDef>(
                rulesGroupListDef.statementDefByNonTerminalNameMap);
        rulesDefByWhiteSpaceNameMap = new LinkedHashMap<String, RulesDef>(
                rulesGroupListDef.rulesDefByWhiteSpaceNameMap);
        add(rulesGroupDef);
    }

    private void add(RulesGroupDef rulesGroupDef) throws GeneratorException {
        String whiteSpaceNonTerminalName = rulesGroupDef.getWhiteSpaceNonTerminalName();
        RulesDef rulesDef = rulesGroupDef.getRulesDef();
        // Read before the loop; an existing entry is extended rule by rule into new RulesDef
        // objects, never changed in place.
        RulesDef sameWhiteSpaceRulesDef = rulesDefByWhiteSpaceNameMap.get(whiteSpaceNonTerminalName);

        for (RuleDef ruleDef : rulesDef.getRuleDefList()) {
            String name = ruleDef.getNonTerminalDefinedName();
            // Checked against the rules of every group added so far; duplicates inside one group
            // were already refused by RulesDef.
            if (statementDefByNonTerminalNameMap.containsKey(name)) {
                throw new GeneratorException("rule " + name + " is defined twice");
            }
            StatementDef statementDef = ruleDef.getStatementDef();
            // The statement is changed in place, so the RulesGroupDef and any earlier list holding
            // it see the new white space name and token flag.
            setWhiteSpaceNonTerminalName(statementDef, whiteSpaceNonTerminalName);
            if (rulesGroupDef.isToken()) {
                statementDef.setIsToken();
            }
            statementDefByNonTerminalNameMap.put(name, statementDef);
            if (sameWhiteSpaceRulesDef != null) {
                sameWhiteSpaceRulesDef = new RulesDef(sameWhiteSpaceRulesDef, ruleDef);
            }
        }
        // groups of the same white space name (an included file may add one) share one entry
        rulesDefByWhiteSpaceNameMap.put(whiteSpaceNonTerminalName,
                sameWhiteSpaceRulesDef == null ? rulesDef : sameWhiteSpaceRulesDef);
        // Each group stays a separate entry here even when merged in the map, so accept visits
        // groups in the order added.
        rulesDefList.add(rulesDef);
    }

    /**
     * Gives the white space name to the statement and to every statement below it.
     */
    private void setWhiteSpaceNonTerminalName(StatementDef statementDef,
            String whiteSpaceNonTerminalName) {
        statementDef.setWhiteSpaceNonTerminalName(whiteSpaceNonTerminalName);
        List<StatementDef> sonList;
        // Only operators and sets of terminals hold son nodes; a TERMINAL_CHAR_SET holds code
        // points, not statements.
        switch (statementDef.getStatementDefType()) {
        case ALTERNATIVE:
        case CONCAT:
            sonList = statementDef.getOperandList();
            break;
        case TERMINAL_SET_OF_TERMINAL:
            sonList = statementDef.getSetOfTerminal();
            break;
        default:
            sonList = Collections.emptyList();
            break;
        }
        for (StatementDef son : sonList) {
            setWhiteSpaceNonTerminalName(son, whiteSpaceNonTerminalName);
        }
    }

    /**
     * @return the statement of every rule by rule name, in the order of definition
     */
    public Map<String, StatementDef> getStatementDefByNonTerminalNameMap() {
        return Collections.unmodifiableMap(statementDefByNonTerminalNameMap);
    }

    /**
     * @return the rules by white space non terminal name ("" for the token rules)
     */
    public Map<String, RulesDef> getRulesDefByWhiteSpaceNameMap() {
        return Collections.unmodifiableMap(rulesDefByWhiteSpaceNameMap);
    }

    /**
     * The visitor sees the list begin, the rules of each group in order, then the list end.
     */
    @Override
    public void accept(IGrammarDefVisitor visitor) throws GrammarDefNodeVisitException {
        visitor.beginVisit(this);
        for (RulesDef rulesDef : rulesDefList) {
            rulesDef.accept(visitor);
        }
        visitor.endVisit(this);
    }

    @Override
    public String toString() {
        // Counts rules over all groups, not groups.
        return "RulesGroupListDef, number of rules: " + statementDefByNonTerminalNameMap.size();
    }
}
