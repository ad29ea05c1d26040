/*
 * Spring lifecycle wrapper for the set-of-terminal node. The member set arrives through the
 * inherited setSetOfTerminalNode, which validates it, and the map through setNonTerminalMap.
 * afterPropertiesSet then registers the non-terminal and stores the identifier and name the map
 * returns.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * Spring bean for set of terminal node definition.
 *
 * see GrammarNodeTerminalSetOfTerminal.
 */

public class GrammarNodeTerminalSetOfTerminalSpringBean extends GrammarNodeTerminalSetOfTerminal
        implements InitializingBean, IGrammarNodeSpringBean {

    private static final Logger _log = Logger.getLogger(GrammarNodeTerminalSetOfTerminalSpringBean.class);

    private NonTerminalMap nonTerminalMap;

    //************************************************************************************************************************************
    // IGrammarNodeSpringBean

    @Override
    public void setNonTerminalMap(NonTerminalMap nonTerminalMap) {
        this.nonTerminalMap = nonTerminalMap;
    }

    //************************************************************************************************************************************
    // InitializingBean

    @Override
    public void afterPropertiesSet() throws Exception {
        // All inputs come from injected properties; the map must be set, or this line fails.
        int nonTerminalIdentifier = nonTerminalMap.createNonTerminalIdentifier(nonTerminalName,
                matchClassSimpleName, isToken());

        setNonTerminalIdentifier(nonTerminalIdentifier);

        // The node keeps the map's name for the identifier, not the configured one, and the debug
        // output below shows it.
        super.setNonTerminalName(nonTerminalMap.nonTerminalName(nonTerminalIdentifier).getName());

        if (_log.isDebugEnabled()) {
            _log.debug(toString());
        }
    }

}
