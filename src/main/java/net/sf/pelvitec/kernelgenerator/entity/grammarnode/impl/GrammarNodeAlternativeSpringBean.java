/*
 * Spring-configured alternative grammar node that registers its non-terminal with the shared
 * NonTerminalMap after Spring injects its properties, then adopts the identifier and name the map
 * hands back. Spring calls setNonTerminalMap before afterPropertiesSet, and afterPropertiesSet
 * depends on that map.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

public class GrammarNodeAlternativeSpringBean extends GrammarNodeAlternative
        implements InitializingBean, IGrammarNodeSpringBean {

    private static final Logger _log = Logger.getLogger(GrammarNodeAlternativeSpringBean.class);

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
        // Registration reads the inherited nonTerminalName, matchClassSimpleName and token flag,
        // so those properties must already be injected; the returned int becomes this node's
        // identifier.
        int nonTerminalIdentifier = nonTerminalMap.createNonTerminalIdentifier(nonTerminalName,
                matchClassSimpleName, isToken());

        setNonTerminalIdentifier(nonTerminalIdentifier);

        // The configured name is replaced by the name the map records for that identifier, so this
        // node carries the map's name from here on.
        super.setNonTerminalName(nonTerminalMap.nonTerminalName(nonTerminalIdentifier).getName());

        if (_log.isDebugEnabled()) {
            _log.debug(toString());
        }
    }

}
