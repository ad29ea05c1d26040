package net.sf.pelvitec.generator.service;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.pelvitec.generator.entity.grammardefnode.EnumStatementDefType;
import net.sf.pelvitec.generator.entity.grammardefnode.GrammarDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RuleDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.Pair;

import org.apache.log4j.Logger;

/**
 * Visitor of a grammar definition that makes, for every statement of the rules reached from Start
 * (those whose token son state {@link StatementDefTokenSonUpdater} has set), its grammar node, and
 * gathers them by non terminal defined name. The grammar nodes are not linked to their operands:
 * that is the grammar factory's job.
 * <p>
 * A statement becomes the node {@link StatementToGrammarNode#create} makes, except that a non
 * terminal reference that is a rule's whole definition or carries a match class, and an empty
 * statement that is a rule's whole definition, become a concatenation
 * ({@link StatementToGrammarNode#reCreateConcat}), so that the rule has a node of its own. In a
 * rules group with white space, a token reference or a terminal that stands alone, as an
 * alternative or as a rule's whole definition, becomes a concatenation too, which the grammar
 * factory gives the white space before the token or terminal: a terminal moves to a new statement
 * named "_" followed by the defined name. There, a Start whose definition is an alternative moves
 * it to "_Start" and becomes a concatenation, which the grammar factory gives the white space at the
 * end of the input. The grammar's default equ match class goes to every
 * alternative, to every rule whose whole definition is one non terminal and to every such
 * concatenation, when they have no match class of their own.
 */
public class StatementDefToGrammarNodeAssocier implements IGrammarDefVisitor {

    private static final Logger _log = Logger.getLogger(StatementDefToGrammarNodeAssocier.class);

    private static final StatementToGrammarNode statementToGrammarNode = StatementToGrammarNode.getInstance();

    private final NonTerminalMap nonTerminalMap;

    private final Map<String, Pair<StatementDef, IGrammarNode>> statementDefAnGrammarNodeMap;

    /** default equ match class name of the grammar, null if none */
    private String defaultEquMatchClassName;

    /** statement of every rule by rule name */
    private Map<String, StatementDef> statementDefByNonTerminalNameMap;

    /** whole definition of the rule being visited */
    private StatementDef ruleStatementDef;

    /**
     * @param nonTerminalMap
     *            the map where the non terminals of the created grammar nodes are registered
     */
    public StatementDefToGrammarNodeAssocier(NonTerminalMap nonTerminalMap) {
        this.nonTerminalMap = nonTerminalMap;
        this.statementDefAnGrammarNodeMap = new LinkedHashMap<String, Pair<StatementDef, IGrammarNode>>();
    }

    /**
     * @return the statement and its grammar node by non terminal defined name, in visit order
     */
    public Map<String, Pair<StatementDef, IGrammarNode>> getStatementDefAnGrammarNodeMap() {
        return Collections.unmodifiableMap(statementDefAnGrammarNodeMap);
    }

    @Override
    public void beginVisit(GrammarDef visited) throws GrammarDefNodeVisitException {
        defaultEquMatchClassName = visited.getDefaultEquMatchClassName();
        statementDefByNonTerminalNameMap = visited.getStatementDefByNonTerminalNameMap();
    }

    @Override
    public void endVisit(GrammarDef visited) throws GrammarDefNodeVisitException {
        // nothing
    }

    @Override
    public void beginVisit(RuleDef visited) throws GrammarDefNodeVisitException {
        ruleStatementDef = visited.getStatementDef();
    }

    @Override
    public void endVisit(RuleDef visited) throws GrammarDefNodeVisitException {
        ruleStatementDef = null;
    }

    @Override
    public void beginVisit(RulesDef visited) throws GrammarDefNodeVisitException {
        // nothing
    }

    @Override
    public void endVisit(RulesDef visited) throws GrammarDefNodeVisitException {
        // nothing
    }

    @Override
    public void beginVisit(RulesGroupListDef visited) throws GrammarDefNodeVisitException {
        // nothing
    }

    @Override
    public void endVisit(RulesGroupListDef visited) throws GrammarDefNodeVisitException {
        // nothing
    }

    /**
     * Creates the grammar node of the statement.
     * 
     * @return false for a rule not reached from Start: no node is made for it nor for its sons
     */
    @Override
    public boolean beginVisit(StatementDef visited) throws GrammarDefNodeVisitException {
        // Identity, not equality, decides whole definition: only the very StatementDef object held
        // by the rule being visited counts. Outside a rule ruleStatementDef is null, so no
        // statement counts then.
        boolean wholeDefinition = visited == ruleStatementDef;
        // Only a rule's whole definition is probed, and returning false stops the visit of all its
        // sons too, so one check covers the whole unreached rule.
        if (wholeDefinition && !isReached(visited)) {
            if (_log.isDebugEnabled()) {
                _log.debug("no grammar node for not referenced " + visited.getNonTerminalDefinedName());
            }
            return false;
        }
        String name = visited.getNonTerminalDefinedName();
        // The defined name is the map key. A second statement with the same name would replace the
        // first pair, so it fails instead.
        if (statementDefAnGrammarNodeMap.containsKey(name)) {
            throw new GrammarDefNodeVisitException("non terminal " + name + " is defined twice");
        }
        EnumStatementDefType type = visited.getStatementDefType();
        boolean nonTerminal = EnumStatementDefType.NON_TERMINAL.equals(type);
        // The referenced rule must be defined here, or the map returns null and isToken throws
        // NullPointerException.
        boolean whiteSpaceBefore = isAloneWithWhiteSpace(visited, wholeDefinition)
                && (visited.isTerminal() || (nonTerminal
                        && statementDefByNonTerminalNameMap.get(visited.getNonTerminalName()).isToken()));
        // Passing true skips the father test, so only the group's white space and the token son
        // state decide for Start.
        boolean startAlternative = wholeDefinition && "Start".equals(name)
                && EnumStatementDefType.ALTERNATIVE.equals(type) && isAloneWithWhiteSpace(visited, true);
        // The type was read before this change, so every test below still sees the old type. For a
        // terminal statement named X, the terminal moves to a new statement "_X" and X becomes a
        // concatenation. A token reference is not moved here, and reCreateConcat below handles it.
        if ((whiteSpaceBefore && visited.isTerminal()) || startAlternative) {
            visited.changeToConcat(new StatementDef(visited, "_" + name));
        }
        // This must run before the node choice below, because that choice reads the match class
        // this may set.
        if (defaultEquMatchClassName != null && visited.getMatchClassName() == null
                && (EnumStatementDefType.ALTERNATIVE.equals(type) || (wholeDefinition && nonTerminal) || whiteSpaceBefore)) {
            visited.setMatchClassName(defaultEquMatchClassName);
        }
        IGrammarNode grammarNode;
        try {
            // A non terminal reference that gets the default match class above takes this branch
            // too, since its match class is no longer null.
            if ((nonTerminal && (wholeDefinition || visited.getMatchClassName() != null || whiteSpaceBefore))
                    || (wholeDefinition && EnumStatementDefType.EMPTY.equals(type))) {
                grammarNode = statementToGrammarNode.reCreateConcat(visited, nonTerminalMap);
            } else {
                grammarNode = statementToGrammarNode.create(visited, nonTerminalMap);
            }
        } catch (GeneratorException exception) {
            // Wrapped because the visitor interface only allows GrammarDefNodeVisitException.
            throw new GrammarDefNodeVisitException(exception);
        }
        // The LinkedHashMap keeps visit order, which the getter promises.
        statementDefAnGrammarNodeMap.put(name, new Pair<StatementDef, IGrammarNode>(visited, grammarNode));
        return true;
    }

    @Override
    public void endVisit(StatementDef visited) throws GrammarDefNodeVisitException {
        // nothing
    }

    /**
     * @return true for a statement outside tokens, in a group with white space, that is a rule's
     *         whole definition or an operand of an alternative
     */
    private boolean isAloneWithWhiteSpace(StatementDef statementDef, boolean wholeDefinition)
            throws GrammarDefNodeVisitException {
        StatementDef father = statementDef.getFatherStatementDef();
        try {
            // The father is read only when wholeDefinition is false. isTokenSon throws
            // GeneratorException when the token son state was never set.
            return (wholeDefinition || EnumStatementDefType.ALTERNATIVE.equals(father.getStatementDefType()))
                    && !"".equals(statementDef.getWhiteSpaceNonTerminalName()) && !statementDef.isTokenSon();
        } catch (GeneratorException exception) {
            throw new GrammarDefNodeVisitException(exception);
        }
    }

    /**
     * @return true when the token son state of the rule's statement is set, that is when the rule
     *         is reached from Start
     */
    private boolean isReached(StatementDef statementDef) {
        try {
            // The value is discarded. Only whether the call throws matters.
            statementDef.isTokenSon();
            return true;
        } catch (GeneratorException exception) {
            return false;
        }
    }
}
