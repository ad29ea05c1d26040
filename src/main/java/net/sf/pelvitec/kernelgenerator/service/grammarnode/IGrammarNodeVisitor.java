/*
 * Callbacks run around each grammar node during a traversal; the boolean from beginVisit tells the
 * caller whether to descend into that node's children.
 */
package net.sf.pelvitec.kernelgenerator.service.grammarnode;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.service.GrammarNodeVisitException;

public interface IGrammarNodeVisitor
{
	boolean beginVisit(final IGrammarNode grammarNode) throws GrammarNodeVisitException;

	void endVisit(final IGrammarNode grammarNode) throws GrammarNodeVisitException;
}
