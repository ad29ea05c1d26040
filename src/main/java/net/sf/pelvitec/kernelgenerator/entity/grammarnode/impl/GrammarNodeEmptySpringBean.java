/*
 * Spring lifecycle wrapper for the empty alternative node. After Spring injects the NonTerminalMap
 * and the inherited name, match class and token properties, afterPropertiesSet registers the
 * non-terminal and stores the identifier and name that come back. A debug log records the
 * resulting node.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * Spring bean for empty node definition.
 *
 * see GrammarNodeEmpty.
 */

public class GrammarNodeEmptySpringBean extends GrammarNodeEmpty implements
        InitializingBean, IGrammarNodeSpringBean {

    private static final Logger _log = Logger.getLogger(GrammarNodeEmptySpringBean.class);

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
        // Needs nonTerminalMap and the inherited configuration fields to be set already; the int
        // returned here identifies this node from now on.
        int nonTerminalIdentifier = nonTerminalMap.createNonTerminalIdentifier(nonTerminalName,
                matchClassSimpleName, isToken());

        setNonTerminalIdentifier(nonTerminalIdentifier);

        // The node takes the name the map associates with the identifier instead of keeping the
        // one it was configured with.
        super.setNonTerminalName(nonTerminalMap.nonTerminalName(nonTerminalIdentifier).getName());

        if (_log.isDebugEnabled()) {
            _log.debug(toString());
        }
    }

}
