/*
 * Spring lifecycle wrapper for the single-character node. The character arrives as a char property
 * and is held back until afterPropertiesSet. That method first registers the non-terminal and
 * stores the identifier and name from the map, then copies the character into the inherited int
 * field.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * Spring bean for terminal character definition.
 *
 * see GrammarNodeTerminalChar.
 */

public class GrammarNodeTerminalCharSpringBean extends GrammarNodeTerminalChar
        implements InitializingBean, IGrammarNodeSpringBean {

    private static final Logger _log = Logger.getLogger(GrammarNodeTerminalCharSpringBean.class);

    /**
     * Staging field: the inherited terminalValue keeps its default until afterPropertiesSet copies
     * this across.
     */
    private char terminalCharValue;
    private NonTerminalMap nonTerminalMap;

    public void setTerminalCharValue(char terminalCharValue) {
        this.terminalCharValue = terminalCharValue;
    }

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
        // Uses the map injected through setNonTerminalMap, plus the inherited name, match class
        // and token flag, so all of these must be set before Spring calls this method.
        int nonTerminalIdentifier = nonTerminalMap.createNonTerminalIdentifier(nonTerminalName,
                matchClassSimpleName, isToken());

        setNonTerminalIdentifier(nonTerminalIdentifier);

        super.setNonTerminalName(nonTerminalMap.nonTerminalName(nonTerminalIdentifier).getName());

        // The char widens to int here, so '+' is stored as 43.
        super.setTerminalValue(terminalCharValue);

        if (_log.isDebugEnabled()) {
            _log.debug(toString());
        }
    }

}
