/*
 * Tests the grammar definition tree. Joining statements of one operator type flattens the nested
 * operands and points them at the new father, and a name set on a statement passes down by operand
 * index. State flags and match class names take one value only. Rules groups keep rules in
 * definition order, key white space groups by name and reject a rule name used twice.
 */
package net.sf.pelvitec.generator.entity.grammardefnode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.sf.pelvitec.kernelgenerator.service.GeneratorException;

import org.junit.jupiter.api.Test;

/**
 * Statement definitions (flattening, write-once states, names) and rules groups (white space
 * names, tokens, duplicate rules).
 */
class GrammarDefNodeTest {

    /**
     * Names the statement before wrapping it, so each test rule and its statement carry the same
     * name.
     */
    static RuleDef rule(String name, StatementDef statementDef) {
        statementDef.setNonTerminalDefinedName(name);
        return new RuleDef(name, statementDef, false);
    }

    @Test
    void nestedOperatorsOfTheSameTypeAreFlattenedAndReparented() {
        StatementDef a = new StatementDef("A");
        StatementDef b = new StatementDef('b');
        StatementDef c = new StatementDef("C");
        StatementDef ab = new StatementDef(a, b, EnumStatementDefType.CONCAT);
        // Concatenating the concat ab with c merges ab's operands instead of nesting ab, giving a,
        // b, c, whose father is now abc.
        StatementDef abc = new StatementDef(ab, c, EnumStatementDefType.CONCAT);
        assertEquals(Arrays.asList(a, b, c), abc.getOperandList());
        for (StatementDef son : abc.getOperandList()) {
            assertSame(abc, son.getFatherStatementDef());
        }

        StatementDef d = new StatementDef();
        StatementDef alternative = new StatementDef(d, abc, EnumStatementDefType.ALTERNATIVE);
        StatementDef twoAlternatives = new StatementDef(alternative, new StatementDef(), EnumStatementDefType.ALTERNATIVE);
        // an alternative is flattened into an alternative, a concat stays one operand
        assertEquals(3, twoAlternatives.getOperandList().size());
        // The operands are d, abc and the empty statement.
        assertSame(abc, twoAlternatives.getOperandList().get(1));
        assertEquals(3, abc.getOperandList().size());

        twoAlternatives.setNonTerminalDefinedName("R");
        // The name flows down with operand indexes: abc is operand 1 of R and c is operand 2 of
        // abc, hence R_1_2.
        assertEquals("R_1_2", c.getNonTerminalDefinedName());
        // A name, once set, can not be replaced.
        assertThrows(IllegalStateException.class, () -> c.setNonTerminalDefinedName("X"));
    }

    @Test
    void statesAreWrittenOnce() throws GeneratorException {
        StatementDef statementDef = new StatementDef("A");
        // Reading the flag before any write fails instead of defaulting to false.
        assertThrows(GeneratorException.class, statementDef::isTokenSon);
        statementDef.setTokenSon(true);
        // Writing the same value again is accepted; only a different value fails.
        statementDef.setTokenSon(true);
        assertTrue(statementDef.isTokenSon());
        assertThrows(GeneratorException.class, () -> statementDef.setTokenSon(false));
        statementDef.setStringTokenSon(false);
        statementDef.setStringTokenSon(false);
        assertThrows(GeneratorException.class, () -> statementDef.setStringTokenSon(true));

        // A null match class name leaves it unset, so the later MatchA is still accepted.
        statementDef.setMatchClassName(null);
        assertEquals(null, statementDef.getMatchClassName());
        statementDef.setMatchClassName("MatchA");
        statementDef.setMatchClassName("MatchA");
        // A conflicting match class name fails with IllegalStateException, not the
        // GeneratorException of the flags.
        assertThrows(IllegalStateException.class, () -> statementDef.setMatchClassName("MatchB"));

        assertFalse(statementDef.isStringToken());
        // A statement built from a character list, here i then f, is a string token; one naming a
        // non terminal is not.
        assertTrue(new StatementDef(Arrays.asList('i', 'f')).isStringToken());
    }

    @Test
    void rulesGroupsGiveWhiteSpaceNamesAndTokens() throws GeneratorException {
        StatementDef set = new StatementDef(new StatementDef('a', 'z'), new StatementDef('_'));
        StatementDef idStatementDef = new StatementDef(set, new StatementDef("Id"), EnumStatementDefType.CONCAT);
        RulesDef tokens = new RulesDef(rule("Id", idStatementDef));
        StatementDef sumStatementDef = new StatementDef(new StatementDef("Id"), new StatementDef(Arrays.asList('+')),
                EnumStatementDefType.CONCAT);
        // Start derives Sum, and Sum is Id followed by the string +.
        RulesDef rules = new RulesDef(new RulesDef(rule("Start", new StatementDef("Sum"))), rule("Sum", sumStatementDef));

        // The first group is named WS; the token group is made without a name.
        RulesGroupListDef list = new RulesGroupListDef(new RulesGroupListDef(new RulesGroupDef("WS", rules)),
                new RulesGroupDef(tokens));

        // Names come out in definition order, group by group, not sorted: sorted they would read
        // Id, Start, Sum.
        assertEquals(Arrays.asList("Start", "Sum", "Id"),
                Arrays.asList(list.getStatementDefByNonTerminalNameMap().keySet().toArray()));
        // The unnamed token group is keyed by the empty string.
        assertEquals(Arrays.asList("WS", ""), Arrays.asList(list.getRulesDefByWhiteSpaceNameMap().keySet().toArray()));
        // The + operand takes the white space name of its group.
        assertEquals("WS", sumStatementDef.getOperandList().get(1).getWhiteSpaceNonTerminalName());
        assertFalse(sumStatementDef.isToken());
        assertTrue(idStatementDef.isToken());
        // The root statement of the token rule is a token while its set operand is not, yet the
        // set still gets the group's empty white space name.
        assertFalse(set.isToken());
        assertEquals("", set.getSetOfTerminal().get(1).getWhiteSpaceNonTerminalName());

        // a second group of the same white space name shares its entry
        RulesDef more = new RulesDef(rule("More", new StatementDef()));
        RulesGroupListDef longer = new RulesGroupListDef(list, new RulesGroupDef("WS", more));
        List<RuleDef> wsRules = longer.getRulesDefByWhiteSpaceNameMap().get("WS").getRuleDefList();
        // Start and Sum from the first WS group plus More from the second.
        assertEquals(3, wsRules.size());
        // Building the longer list leaves the earlier list's name map at three entries.
        assertEquals(3, list.getStatementDefByNonTerminalNameMap().size());
        assertTrue(new RulesGroupListDef().getStatementDefByNonTerminalNameMap().isEmpty());
    }

    @Test
    void aRuleIsDefinedOnce() throws GeneratorException {
        RulesDef rules = new RulesDef(rule("A", new StatementDef()));
        GeneratorException inGroup = assertThrows(GeneratorException.class,
                () -> new RulesDef(rules, rule("A", new StatementDef('a'))));
        // A duplicate inside one RulesDef fails when the RulesDef is built.
        assertEquals("rule A is defined twice", inGroup.getMessage());
        RulesGroupListDef list = new RulesGroupListDef(new RulesGroupDef("WS", rules));
        RulesGroupDef tokens = new RulesGroupDef(new RulesDef(rule("A", new StatementDef('b'))));
        // The same rule name in two groups, even with different white space names, fails when the
        // group lists are joined.
        assertThrows(GeneratorException.class, () -> new RulesGroupListDef(list, tokens));
    }
}
