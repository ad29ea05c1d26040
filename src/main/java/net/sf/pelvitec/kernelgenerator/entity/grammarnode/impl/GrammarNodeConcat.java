/*
 * Tags an AbstractGrammarNodeConcat with the CONCAT node type and inherits all other behaviour
 * unchanged.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import net.sf.pelvitec.parser.entity.EnumNodeType;

public class GrammarNodeConcat extends AbstractGrammarNodeConcat {

    public GrammarNodeConcat() {
        super(EnumNodeType.CONCAT);
    }

}
