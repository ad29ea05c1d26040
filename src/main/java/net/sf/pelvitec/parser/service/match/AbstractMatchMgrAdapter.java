package net.sf.pelvitec.parser.service.match;

import net.sf.pelvitec.parser.entity.IParseSessionForMatchMgr;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.service.ParserException;

import org.apache.log4j.Logger;

/**
 * Base of the match managers: the parser calls {@link #reduceAction} when the non terminal the
 * manager is named for is reduced, to give the father node its data.
 */
public abstract class AbstractMatchMgrAdapter {

    /**
     * All subclasses share this logger, which logs under the base class name.
     */
    protected static final Logger _log = Logger.getLogger(AbstractMatchMgrAdapter.class);

    /**
     * @param parseSession
     *            the session of the parse
     * @param fatherParseNode
     *            the node made by the reduction, whose data is to be set
     * @param parseNodes
     *            the children of the father node
     * @param notWhiteIndexes
     *            the indexes in parseNodes of the children that are not white space
     */
    public abstract void reduceAction(IParseSessionForMatchMgr parseSession, IParseNode fatherParseNode,
            IParseNode[] parseNodes, int[] notWhiteIndexes) throws ParserException;

    /**
     * @return true if the parse must have only one path alive when an immediate reduction is made
     */
    public boolean needsToConfirmReduction() {
        // The default asks for no confirmation; per the contract above, it only matters for an
        // immediate reduction.
        return false;
    }

    /**
     * @return true if the reduction is made as soon as it is recognized, false if it waits for the
     *         final parse tree
     */
    public boolean immediateReduction() {
        // By default the reduction waits for the final parse tree.
        return false;
    }
}
