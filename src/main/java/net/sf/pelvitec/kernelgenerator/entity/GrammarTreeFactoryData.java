package net.sf.pelvitec.kernelgenerator.entity;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

/**
 * What a grammar tree factory produces: the non terminal map and the root grammar node, the two
 * inputs of the kernel generator.
 */
public class GrammarTreeFactoryData {

    private final NonTerminalMap nonTerminalMap;

    private final IGrammarNode rootGrammarNode;

    /**
     * Both references are stored as given, with no copy and no null check. The holder is fixed
     * only as far as the map and the node are.
     */
    public GrammarTreeFactoryData(final NonTerminalMap nonTerminalMap, final IGrammarNode rootGrammarNode) {
        this.nonTerminalMap = nonTerminalMap;
        this.rootGrammarNode = rootGrammarNode;
    }

    public NonTerminalMap getNonTerminalMap() {
        return nonTerminalMap;
    }

    public IGrammarNode getRootGrammarNode() {
        return rootGrammarNode;
    }
}
