/*
 * Spring lifecycle wrapper around GrammarNodeConcat that defers non-terminal registration until
 * afterPropertiesSet. By then Spring has injected the name, the match class, the token flag and
 * the NonTerminalMap, and the method resolves the node's identifier and canonical name through
 * that map. Without an injected map, afterPropertiesSet fails on its first line.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * Spring bean for rule alternative definition using rules concatenation.
 */

public class GrammarNodeConcatSpringBean extends GrammarNodeConcat implements
        InitializingBean, IGrammarNodeSpringBean {

    private static final Logger _log = Logger.getLogger(GrammarNodeConcatSpringBean.class);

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
        // The map turns the configured name, match class and token flag into an int identifier,
        // which is stored on the node before anything else reads it.
        int nonTerminalIdentifier = nonTerminalMap.createNonTerminalIdentifier(nonTerminalName,
                matchClassSimpleName, isToken());

        setNonTerminalIdentifier(nonTerminalIdentifier);

        // This overwrites the configured name with the one the map holds for the identifier, so
        // the node and the map agree on the name.
        super.setNonTerminalName(nonTerminalMap.nonTerminalName(nonTerminalIdentifier).getName());

        if (_log.isDebugEnabled()) {
            _log.debug(toString());
        }
    }

}
