package net.sf.pelvitec.generator.service;

import java.util.Set;

import net.sf.pelvitec.generator.entity.grammardefnode.EnumStatementDefType;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.GrammarNodeNull;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeAlternative;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeConcat;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeEmpty;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeString;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalChar;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalCharRange;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalCharSet;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalSetOfTerminal;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

/**
 * Class object create a {@link IGrammarNode} entity from a {@link StatementDef} entity object.
 * 
 */
public final class StatementToGrammarNode {

    /** singleton */
    private static final StatementToGrammarNode INSTANCE = new StatementToGrammarNode();

    /**
     * Get singleton.
     * 
     * @return corresponding object.
     */
    public static StatementToGrammarNode getInstance() {
        return INSTANCE;
    }

    /**
     * Private constructor of the singleton.
     */
    private StatementToGrammarNode() {
    }

    /**
     * Create a {@link IGrammarNode} entity object from a {@link StatementDef} entity object.
     * 
     * @param statementDef
     *            in, statement to convert.
     * @param nonTerminalMap
     *            map, map of non terminals by name.
     * @return corresponding object.
     * @throws GeneratorException
     *             some problem is detected.
     */
    public IGrammarNode create(final StatementDef statementDef, final NonTerminalMap nonTerminalMap)
            throws GeneratorException {
        IGrammarNode grammarNode;
        // Get type of the instance to create.
        EnumStatementDefType type = statementDef.getStatementDefType();
        // Each statement type maps to exactly one grammar node class. An unknown type fails with
        // IllegalArgumentException rather than GeneratorException.
        switch (type) {
            case ALTERNATIVE:
                grammarNode = new GrammarNodeAlternative();
                break;
            case CONCAT:
                grammarNode = new GrammarNodeConcat();
                break;
            case EMPTY:
                grammarNode = new GrammarNodeEmpty();
                break;
            case NON_TERMINAL:
                // A non terminal reference becomes a GrammarNodeNull that holds only the
                // referenced name, to be resolved later by whoever consumes the node.
                grammarNode = new GrammarNodeNull(statementDef.getNonTerminalName());
                break;
            case TERMINAL_STRING:
                // No string value is copied here. Only the common properties below are set on this
                // node.
                grammarNode = new GrammarNodeString();
                break;
            case TERMINAL_CHAR:
                GrammarNodeTerminalChar grammarNodeTerminalChar = new GrammarNodeTerminalChar();
                char terminalValue = statementDef.getTerminalCharValue();
                grammarNodeTerminalChar.setTerminalValue(terminalValue);
                grammarNode = grammarNodeTerminalChar;
                break;
            case TERMINAL_SET_OF_TERMINAL:
                GrammarNodeTerminalSetOfTerminal grammarNodeTerminalSetOfTerminal = new GrammarNodeTerminalSetOfTerminal();
                grammarNode = grammarNodeTerminalSetOfTerminal;
                break;
            case TERMINAL_CHAR_RANGE:
                GrammarNodeTerminalCharRange grammarNodeTerminalCharRange = new GrammarNodeTerminalCharRange();
                char firstTerminalValue = statementDef.getFirstTerminalValue();
                grammarNodeTerminalCharRange.setFirstTerminalValue(firstTerminalValue);
                char lastTerminalValue = statementDef.getLastTerminalValue();
                grammarNodeTerminalCharRange.setLastTerminalValue(lastTerminalValue);
                grammarNode = grammarNodeTerminalCharRange;
                break;
            case TERMINAL_CHAR_SET:
                GrammarNodeTerminalCharSet grammarNodeTerminalCharSet = new GrammarNodeTerminalCharSet();
                // The node receives the same set instance the statement returns. Later changes
                // through either side are visible to both.
                Set<Integer> charValueSet = statementDef.getTerminalSet();
                grammarNodeTerminalCharSet.setCharValueSet(charValueSet);
                grammarNode = grammarNodeTerminalCharSet;
                break;
            default:
                throw new IllegalArgumentException("bad type " + type);
        }
        // do "common" setup for all grammar node.
        grammarNodeSetup(statementDef, nonTerminalMap, grammarNode);

        return grammarNode;
    }

    /**
     * Create a {@link GrammarNodeConcat} entity object for a {@link StatementDef} entity object that is not a concatenation:
     * a non terminal reference or an empty statement that must stand as a node of its own (the operands are linked later).
     * 
     * @param statementDef
     *            in, statement to convert.
     * @param nonTerminalMap
     *            map, map of non terminals by name.
     * @return corresponding object.
     * @throws GeneratorException
     *             some problem is detected.
     */
    public GrammarNodeConcat reCreateConcat(final StatementDef statementDef, final NonTerminalMap nonTerminalMap)
            throws GeneratorException {
        GrammarNodeConcat grammarNodeConcat = new GrammarNodeConcat();
        grammarNodeSetup(statementDef, nonTerminalMap, grammarNodeConcat);
        return grammarNodeConcat;
    }

    /**
     * Setup "common" properties of a {@link IGrammarNode} entity from corresponding information defined in the {@link StatementDef}
     * entity.
     * 
     * @param statementDef
     *            in, statement to convert.
     * @param nonTerminalMap
     *            map, map of non terminals by name.
     * @param grammarNode
     *            in, node to setup.
     * @throws GeneratorException
     *             report.
     */
    private void grammarNodeSetup(final StatementDef statementDef, final NonTerminalMap nonTerminalMap,
            final IGrammarNode grammarNode) throws GeneratorException {
        String nonTerminalName = statementDef.getNonTerminalDefinedName();
        boolean token = statementDef.isToken();
        boolean stringToken = statementDef.isStringToken();
        String matchClassName = statementDef.getMatchClassName();
        // Token flags and the match class come from the statement, so they must already be final
        // before conversion. For token son state, that means after StatementDefTokenSonUpdater has
        // run.
        grammarNodeSetup(grammarNode, nonTerminalMap, nonTerminalName, token, stringToken,
                matchClassName);
    }

    /**
     * Setup "common" properties of a {@link IGrammarNode} entity from information given as args.
     * 
     * @param grammarNode
     *            in, node to setup.
     * @param nonTerminalMap
     *            map, map of non terminals by name.
     * @param nonTerminalName
     *            in, name of non terminal for the grammar node corresponding to the statement processed.
     * @param token
     *            in, boolean : true if grammar token.
     * @param stringToken
     *            in, boolean : true if grammar string token.
     * @param matchClassName
     *            in, name of the match class for the current non terminal.
     * @throws GeneratorException
     *             report.
     */
    private void grammarNodeSetup(final IGrammarNode grammarNode,
            final NonTerminalMap nonTerminalMap, final String nonTerminalName,
            final boolean token, final boolean stringToken, final String matchClassName)
            throws GeneratorException {
        grammarNode.setNonTerminalName(nonTerminalName);

        // The identifier comes from the shared map using the name, match class and token flags. It
        // must be obtained before being stored on the node, and its behaviour for a repeated name
        // depends on NonTerminalMap.
        int nonTerminalIdentifier = nonTerminalMap.createNonTerminalIdentifier(nonTerminalName, matchClassName, token, stringToken);

        grammarNode.setToken(token);
        grammarNode.setStringToken(stringToken);
        grammarNode.setNonTerminalIdentifier(nonTerminalIdentifier);
        grammarNode.setMatchClassSimpleName(matchClassName);
    }
}
