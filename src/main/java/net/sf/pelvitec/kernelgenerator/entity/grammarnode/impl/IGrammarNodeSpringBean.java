package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

/**
 * A grammar node defined as a Spring bean: it receives the non terminal map (autowired by name from
 * the bean "nonTerminalMap") and registers itself in it once its properties are set.
 */
public interface IGrammarNodeSpringBean {

    void setNonTerminalMap(NonTerminalMap nonTerminalMap);
}
