/*
 * Produces the father's MatchClassDef from its first non-white child. An EmptyParseNode child
 * yields a new MatchClassDef built with no arguments. A child whose data is exactly a
 * MatchClassDef passes that same object up. Any other combination throws IllegalArgumentException
 * naming both classes.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.generator.entity.grammardefnode.MatchClassDef;
import net.sf.pelvitec.parser.entity.ParseSession;
import net.sf.pelvitec.parser.entity.parsenode.EmptyParseNode;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchMClass extends AbstractMatchMgrAdapter {

   public void reduceAction(final ParseSession parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {
      final IParseNode     parseNode   = parseNodes[notWhiteIndexes[0]];
      final Class<? extends IParseNode> parseNodeClass = parseNode.getClass();
      final IParseNodeData  parseNodeDef      = parseNode.getUniqData();
      // getClass runs here, before the EmptyParseNode test, so the child's data must be non-null
      // even when the node is empty; both tests compare exact classes, so subclasses are rejected.
      final Class<? extends IParseNodeData>  parseNodeDefClass = parseNodeDef.getClass();
      final MatchClassDef       matchClassDef;
      if(parseNodeClass ==  EmptyParseNode.class) { 
         matchClassDef = new MatchClassDef();
      } else if(parseNodeDefClass == MatchClassDef.class) {
         matchClassDef = (MatchClassDef) parseNodeDef;
      } else {
         throw new IllegalArgumentException("bad class " + parseNodeClass +  ", " + parseNodeDefClass);
      }
      fatherParseNode.setData(matchClassDef);
   }
}
