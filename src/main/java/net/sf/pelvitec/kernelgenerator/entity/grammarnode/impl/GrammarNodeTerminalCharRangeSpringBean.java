/*
 * Spring lifecycle wrapper for the character-range node. It receives the bounds as char properties
 * and the match class through its own overriding setter. In afterPropertiesSet it registers the
 * non-terminal with the NonTerminalMap, takes the identifier and name the map returns, and only
 * then copies the bounds into the inherited int fields.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * Spring bean for terminal character range definition.
 *
 * see GrammarNodeTerminalCharRange.
 */

public class GrammarNodeTerminalCharRangeSpringBean extends GrammarNodeTerminalCharRange
        implements InitializingBean, IGrammarNodeSpringBean {

    private static final Logger _log = Logger.getLogger(GrammarNodeTerminalCharRangeSpringBean.class);

    /**
     * These char bounds are staged here and reach the inherited fields only in afterPropertiesSet;
     * until then the range node's own bounds stay at their defaults.
     */
    private char terminalFirstCharValue;
    private char terminalLastCharValue;
    /**
     * This field shadows the inherited one. The overriding setter stores here and in the inherited
     * field, and afterPropertiesSet reads this field.
     */
    private String matchClassSimpleName;

    private NonTerminalMap nonTerminalMap;  // non terminal map

    public void setTerminalFirstCharValue(char terminalFirstCharValue) {
        this.terminalFirstCharValue = terminalFirstCharValue;
    }

    public void setTerminalLastCharValue(char terminalLastCharValue) {
        this.terminalLastCharValue = terminalLastCharValue;
    }

    /**
     * Storing in both places keeps the local copy, which registration reads, and the inherited
     * value, which the parent's string forms use, equal.
     */
    @Override
    public void setMatchClassSimpleName(String matchClassSimpleName) {
        this.matchClassSimpleName = matchClassSimpleName;
        super.setMatchClassSimpleName(matchClassSimpleName);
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
        // Registration needs the map and the match class already injected; the returned int
        // becomes this node's identifier.
        int nonTerminalIdentifier = nonTerminalMap.createNonTerminalIdentifier(nonTerminalName,
                matchClassSimpleName, isToken());

        setNonTerminalIdentifier(nonTerminalIdentifier);

        super.setNonTerminalName(nonTerminalMap.nonTerminalName(nonTerminalIdentifier).getName());

        // Each char widens to an int in 0..65535 when it is passed to the int setter; 'z' becomes
        // 122.
        super.setFirstTerminalValue(terminalFirstCharValue);

        super.setLastTerminalValue(terminalLastCharValue);

        if (_log.isDebugEnabled()) {
            _log.debug(toString());
        }
    }

}
