/*
 * Builds grammar definitions by hand from statement, rule and rules-group objects, then checks
 * what GrammarFactory.createGrammar makes of them: linked grammar nodes, white space operands
 * inserted where a group names one, the default match class applied and unreachable rules dropped.
 * Small helpers fold rule arrays into nested RulesDef chains and flatten a node's operands into
 * names, with "*" marking white space. A second test checks that the definition tree dumps to the
 * same indented text whether written to a string or to a file.
 */
package net.sf.pelvitec.generator.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.pelvitec.generator.entity.grammardefnode.EnumStatementDefType;
import net.sf.pelvitec.generator.entity.grammardefnode.GrammarDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RuleDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.kernelgenerator.entity.GrammarTreeFactoryData;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.data.NonTerminal;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Grammar definition to grammar nodes (GrammarFactory, through StatementDefToGrammarNodeAssocier)
 * and the text dump of a grammar definition.
 */
class GrammarFactoryTest {

    /**
     * Sets the name the statement defines before wrapping it in a rule; the false flag is printed
     * in the dump as "is token: false".
     */
    private static RuleDef rule(String name, StatementDef statementDef) {
        statementDef.setNonTerminalDefinedName(name);
        return new RuleDef(name, statementDef, false);
    }

    /**
     * Folds the rules left to right as RulesDef(previous, next); at least one rule is needed,
     * since the first element is read unchecked.
     */
    private static RulesDef rules(RuleDef... ruleDefs) throws Exception {
        RulesDef rulesDef = new RulesDef(ruleDefs[0]);
        for (int index = 1; index < ruleDefs.length; index++) {
            rulesDef = new RulesDef(rulesDef, ruleDefs[index]);
        }
        return rulesDef;
    }

    /**
     * Builds a binary statement; longer sequences are nested to the left, as in ((Sum '+') Num)
     * Nothing.
     */
    private static StatementDef op(StatementDef left, StatementDef right, EnumStatementDefType type) {
        return new StatementDef(left, right, type);
    }

    /** Operands as "name", "name*" for white space. */
    private static List<String> operands(IGrammarNode grammarNode) throws Exception {
        List<String> names = new ArrayList<String>();
        // For example Start yields ["Sum", "WS*"]: the rule's own operand, then the white space
        // operand the factory added.
        for (OperandGrammarNode operand : grammarNode.getOperandList()) {
            names.add(operand.getGrammarNode().getNonTerminalName() + (operand.isWhiteSpace() ? "*" : ""));
        }
        return names;
    }

    /**
     * Throws IndexOutOfBoundsException when the node has fewer operands, which makes a wrong node
     * shape fail the test.
     */
    private static IGrammarNode operand(IGrammarNode grammarNode, int index) {
        return grammarNode.getOperandList().get(index).getGrammarNode();
    }

    /**
     * default MatchPass
     * rules WS { Start = Sum ; Sum = Num | Sum "+" Num Nothing @MatchPlus ; Nothing = ; Unused = Num ; }
     * tokens { Num = '0'-'9' ; WS = ' ' | ; }
     */
    @Test
    void createGrammarMakesLinkedNodesWithWhiteSpaceAndDefaultEqu() throws Exception {
        // A list of characters makes a string terminal; nested concats give Sum '+' Num Nothing in
        // that order.
        StatementDef plus = op(op(op(new StatementDef("Sum"), new StatementDef(Arrays.asList('+')),
                EnumStatementDefType.CONCAT), new StatementDef("Num"), EnumStatementDefType.CONCAT),
                new StatementDef("Nothing"), EnumStatementDefType.CONCAT);
        // Only this alternative names a match class; the others must receive the default
        // MatchPass.
        plus.setMatchClassName("MatchPlus");
        RulesDef wsRules = rules(rule("Start", new StatementDef("Sum")),
                rule("Sum", op(new StatementDef("Num"), plus, EnumStatementDefType.ALTERNATIVE)),
                rule("Nothing", new StatementDef()), rule("Unused", new StatementDef("Num")));
        RulesDef tokens = rules(rule("Num", new StatementDef('0', '9')),
                rule("WS", op(new StatementDef(' '), new StatementDef(), EnumStatementDefType.ALTERNATIVE)));
        // The first group is named WS, so its rules get white space operands; the token group has
        // no name; "MatchPass" is the default match class.
        GrammarDef grammarDef = new GrammarDef(new RulesGroupListDef(new RulesGroupListDef(
                new RulesGroupDef("WS", wsRules)), new RulesGroupDef(tokens)), "MatchPass");

        // The factory is a singleton; the result carries the root node and the non-terminal map
        // checked below.
        GrammarTreeFactoryData data = GrammarFactory.getInstance().createGrammar(grammarDef);

        IGrammarNode start = data.getRootGrammarNode();
        assertEquals(EnumNodeType.CONCAT, start.getGrammarNodeType());
        assertEquals("MatchPass", start.getMatchClassSimpleName());
        assertEquals(Arrays.asList("Sum", "WS*"), operands(start));
        IGrammarNode sum = operand(start, 0);
        assertEquals(EnumNodeType.ALTERNATIVE, sum.getGrammarNodeType());
        assertEquals("MatchPass", sum.getMatchClassSimpleName());
        // Alternatives are named after their rule with their index, Sum_0 and Sum_1.
        assertEquals(Arrays.asList("Sum_0", "Sum_1"), operands(sum));
        // a token alone in an alternative: a concat of white space and the token, default equ
        assertEquals(Arrays.asList("WS*", "Num"), operands(operand(sum, 0)));
        assertEquals("MatchPass", operand(sum, 0).getMatchClassSimpleName());
        IGrammarNode sum1 = operand(sum, 1);
        assertEquals("MatchPlus", sum1.getMatchClassSimpleName());
        // White space is inserted before the string token and before the token Num, but not before
        // the non-terminals Sum and Nothing.
        assertEquals(Arrays.asList("Sum", "WS*", "Sum_1_1", "WS*", "Num", "Nothing"), operands(sum1));
        assertTrue(operand(sum1, 2).isStringToken());
        assertTrue(operand(sum1, 4).isToken());
        // an empty rule of a white space group is a concat of white space
        assertEquals(Arrays.asList("WS*"), operands(operand(sum1, 5)));
        IGrammarNode whiteSpace = operand(start, 1);
        assertTrue(whiteSpace.isToken());
        // The WS token keeps its own two alternatives and gets no white space operands of its own.
        assertEquals(Arrays.asList("WS_0", "WS_1"), operands(whiteSpace));

        // the rule Start does not reach is only warned about: no node, no non terminal
        List<String> names = new ArrayList<String>();
        // Collects the names of all non-terminals the factory registered, to tell kept rules from
        // dropped ones.
        for (NonTerminal nonTerminal : data.getNonTerminalMap().getNonTerminalByIdentifierMap().values()) {
            names.add(nonTerminal.getName());
        }
        assertTrue(names.contains("Nothing"));
        assertFalse(names.contains("Unused"));
    }

    @Test
    void dumpWritesTheDefinitionTreeAsIndentedText(@TempDir Path directory) throws Exception {
        // Start = 'a' B with no default match class, which the dump shows as "match mgr: null".
        StatementDef concat = op(new StatementDef('a'), new StatementDef("B"), EnumStatementDefType.CONCAT);
        GrammarDef grammarDef = new GrammarDef(new RulesGroupListDef(new RulesGroupDef("WS",
                rules(rule("Start", concat)))), null);
        String expected = "begin of GrammarDef\n"
                + " begin of RulesGroupListDef, number of rules: 1\n"
                + "  begin of RulesDef, number of rules: 1\n"
                + "   begin of RuleDef, non terminal defined: Start, is token: false\n"
                + "    begin of StatementDef CONCAT, match mgr: null, nt defined: Start\n"
                + "    root\n"
                + "     begin of StatementDef TERMINAL_CHAR, match mgr: null, nt defined: Start_0, terminal character: 'a'\n"
                + "     soon of Start\n"
                + "     end of TERMINAL_CHAR\n"
                + "     begin of StatementDef NON_TERMINAL, match mgr: null, nt defined: Start_1, non terminal identifier: B\n"
                + "     soon of Start\n"
                + "     end of NON_TERMINAL\n"
                + "    end of CONCAT\n"
                + "   end of RuleDef, non terminal defined: Start, is token: false\n"
                + "  end of RulesDef, number of rules: 1\n"
                + " end of RulesGroupListDef, number of rules: 1\n"
                + "end of GrammarDef\n";
        // Both outputs must be identical; the file is read back as UTF-8 so the two are compared
        // as strings.
        assertEquals(expected, GrammarDefNodeToTextFile.getInstance().generateToString(grammarDef));
        File file = directory.resolve("dump.txt").toFile();
        GrammarDefNodeToTextFile.getInstance().generateTextFile(grammarDef, file);
        assertEquals(expected, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
