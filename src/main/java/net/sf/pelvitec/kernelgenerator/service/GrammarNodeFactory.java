package net.sf.pelvitec.kernelgenerator.service;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalChar;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

/**
 * Creates grammar nodes registered in a non terminal map.
 */
public final class GrammarNodeFactory {

    /**
     * Created when the class loads; the factory has no other fields, so one instance serves every
     * caller.
     */
    private static final GrammarNodeFactory INSTANCE = new GrammarNodeFactory();

    /**
     * @return the single instance
     */
    public static GrammarNodeFactory getInstance() {
        return INSTANCE;
    }

    private GrammarNodeFactory() {
    }

    /**
     * Creates a terminal node for one character, registered as a non token non terminal, wrapped
     * in a non white-space operand.
     *
     * @param nonTerminalMap
     *            the map the node is registered in
     * @param nonTerminalName
     *            name of the node, null for a generated one
     * @param matchClassSimpleName
     *            match class of the node, null if none
     * @param value
     *            the character
     * @return the operand holding the new node
     * @throws GeneratorException
     *             when the name is already registered
     */
    public OperandGrammarNode newGrammarNodeTerminalChar(final NonTerminalMap nonTerminalMap,
            final String nonTerminalName, final String matchClassSimpleName, final char value)
            throws GeneratorException {
        final GrammarNodeTerminalChar grammarNode = new GrammarNodeTerminalChar();
        grammarNode.setTerminalValue(value);

        // The false argument registers the non terminal as a non token, as documented above; the
        // map decides what a null name becomes.
        final int nonTerminalIdentifier = nonTerminalMap.createNonTerminalIdentifier(nonTerminalName,
                matchClassSimpleName, false);
        grammarNode.setNonTerminalIdentifier(nonTerminalIdentifier);
        // The name is read back from the map rather than taken from the argument, so the node gets
        // the generated name when nonTerminalName is null.
        grammarNode.setNonTerminalName(nonTerminalMap.nonTerminal(nonTerminalIdentifier).getName());
        grammarNode.setMatchClassSimpleName(matchClassSimpleName);

        final OperandGrammarNode operandGrammarNode = new OperandGrammarNode();
        operandGrammarNode.setGrammarNode(grammarNode);
        // Keeps the operand non white-space, as this method documents.
        operandGrammarNode.setWhiteSpace(false);
        return operandGrammarNode;
    }
}
