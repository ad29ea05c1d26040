/*
 * Records which grammar nodes a traversal has already reached. Subclasses get a begin callback on
 * a node's first arrival and a separate callback on each later arrival, so shared or cyclic node
 * graphs are not descended twice. initialize must run before beginVisit, because the visited set
 * starts out null, and close drops that set.
 */
package net.sf.pelvitec.kernelgenerator.service.grammarnode;

import java.util.Set;
import java.util.TreeSet;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.service.GrammarNodeVisitException;

public abstract class AbstractGrammarNodeVisitor implements IGrammarNodeVisitor
{
	private transient Set<IGrammarNode> visited;

	protected void initialize()
	{
		// A TreeSet orders nodes by their natural ordering, so two nodes that compare equal count
		// as one visited node.
		this.visited = new TreeSet<>();
	}

	protected void close()
	{
		this.visited = null;
	}

	/**
	 * @return true on the first visit of the node (children should be visited),
	 *         false if the node was already visited
	 */
	@Override
	public boolean beginVisit(final IGrammarNode grammarNode) throws GrammarNodeVisitException
	{
		final boolean visit;

		if (this.visited.add(grammarNode)) {
			this.beginVisitImpl(grammarNode);
			visit = true;
		} else {
			this.visitImpl(grammarNode);
			visit = false;
		}

		return visit;
	}

	@Override
	public void endVisit(final IGrammarNode grammarNode) throws GrammarNodeVisitException
	{
		this.endVisitImpl(grammarNode);
	}

	protected abstract void beginVisitImpl(IGrammarNode grammarNode) throws GrammarNodeVisitException;

	protected abstract void endVisitImpl(IGrammarNode grammarNode) throws GrammarNodeVisitException;

	protected abstract void visitImpl(IGrammarNode grammarNode) throws GrammarNodeVisitException;
}
