package net.sf.pelvitec.generator.entity.grammardefnode;

import net.sf.pelvitec.generator.service.GrammarDefNodeVisitException;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;
import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;

/**
 * Node of a grammar definition tree; it is also the data a match manager of the grammar language
 * attaches to a parse node.
 */
public interface IGrammarDefNode extends IParseNodeData {

    /**
     * Makes the visitor visit this node and the nodes below it.
     * 
     * @param visitor
     *            the visitor
     * @throws GrammarDefNodeVisitException
     *             the visitor stopped the walk
     */
    void accept(IGrammarDefVisitor visitor) throws GrammarDefNodeVisitException;
}
