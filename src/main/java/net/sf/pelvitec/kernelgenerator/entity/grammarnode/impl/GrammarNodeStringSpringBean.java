/*
 * Spring lifecycle wrapper that holds the injected string until afterPropertiesSet. That method
 * first registers the non-terminal with the NonTerminalMap, then expands the string into a
 * concatenation of terminal-character nodes. The expansion must come after registration because
 * each operand's name is built from the node's resolved nonTerminalName.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * Used to replace "string" by a concatenation of terminal character value.
 */

public class GrammarNodeStringSpringBean extends GrammarNodeString
        implements InitializingBean, IGrammarNodeSpringBean {

    private static final Logger _log = Logger.getLogger(GrammarNodeStringSpringBean.class);

    private NonTerminalMap nonTerminalMap; // non terminal map
    /**
     * Holds the text handed to the one-argument setter until the map is available, because the
     * inherited two-argument setter needs the map to create operand nodes.
     */
    private String stringValue;

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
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
        int nonTerminalIdentifier = nonTerminalMap.createNonTerminalIdentifier(nonTerminalName,
                matchClassSimpleName, isToken());

        setNonTerminalIdentifier(nonTerminalIdentifier);

        super.setNonTerminalName(nonTerminalMap.nonTerminalName(nonTerminalIdentifier).getName());

        // Expansion uses the name resolved just above. For example, name "KW" and string "if "
        // give operands "KW_0_i", "KW_1_f" and "KW_2_0X20", since a space is not above ' ' and so
        // is written in hexadecimal.
        super.setStringValue(stringValue, nonTerminalMap);

        if (_log.isDebugEnabled()) {
            _log.debug(toString());
        }
    }

}
