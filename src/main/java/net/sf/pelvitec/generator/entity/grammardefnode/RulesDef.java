package net.sf.pelvitec.generator.entity.grammardefnode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.pelvitec.generator.service.GrammarDefNodeVisitException;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;

/**
 * The rules of a rules group, in their order of definition; a rule name is defined once.
 */
public class RulesDef implements IGrammarDefNode {

    private final List<RuleDef> ruleDefList;

    /**
     * Rules made of one rule.
     * 
     * @param ruleDef
     *            the rule
     * @throws GeneratorException
     *             never for one rule; declared as for the other constructor
     */
    public RulesDef(RuleDef ruleDef) throws GeneratorException {
        // Starts a fresh list, so the one rule is always accepted.
        ruleDefList = new ArrayList<RuleDef>();
        add(ruleDef);
    }

    /**
     * Rules made of the given rules followed by one more rule; the given rules are not changed.
     * 
     * @param rulesDef
     *            the rules so far
     * @param ruleDef
     *            the rule to append
     * @throws GeneratorException
     *             the rule name is already defined in the rules
     */
    public RulesDef(RulesDef rulesDef, RuleDef ruleDef) throws GeneratorException {
        // The list is copied so the given rules keep their content; building n rules one by one
        // copies 1 + 2 + ... + n entries.
        ruleDefList = new ArrayList<RuleDef>(rulesDef.ruleDefList);
        add(ruleDef);
    }

    private void add(RuleDef ruleDef) throws GeneratorException {
        String name = ruleDef.getNonTerminalDefinedName();
        // Linear scan by name within these rules; RulesGroupListDef checks again across groups.
        for (RuleDef definedRuleDef : ruleDefList) {
            if (definedRuleDef.getNonTerminalDefinedName().equals(name)) {
                throw new GeneratorException("rule " + name + " is defined twice");
            }
        }
        // Appended only after the scan, so a throw leaves the list unchanged.
        ruleDefList.add(ruleDef);
    }

    /**
     * @return the rules in their order of definition, not modifiable
     */
    public List<RuleDef> getRuleDefList() {
        // A read-only view of the live list, not a copy.
        return Collections.unmodifiableList(ruleDefList);
    }

    /**
     * The visitor sees the rules begin, each rule in order, then the rules end.
     */
    @Override
    public void accept(IGrammarDefVisitor visitor) throws GrammarDefNodeVisitException {
        visitor.beginVisit(this);
        for (RuleDef ruleDef : ruleDefList) {
            ruleDef.accept(visitor);
        }
        visitor.endVisit(this);
    }

    @Override
    public String toString() {
        return "RulesDef, number of rules: " + ruleDefList.size();
    }
}
