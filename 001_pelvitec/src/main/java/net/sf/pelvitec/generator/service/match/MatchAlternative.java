/*
 * Passes the data of the first non-white child up to the father node unchanged, but refuses it
 * when it is a NullParseNodeData.
 */
package net.sf.pelvitec.generator.service.match;

import net.sf.pelvitec.parser.entity.ParseSession;
import net.sf.pelvitec.parser.entity.parsenode.IParseNode;
import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;
import net.sf.pelvitec.parser.entity.parsenode.data.NullParseNodeData;
import net.sf.pelvitec.parser.service.match.AbstractMatchMgrAdapter;

public class MatchAlternative extends AbstractMatchMgrAdapter {

   public void reduceAction(final ParseSession parseSession, final IParseNode fatherParseNode,
         final IParseNode[] parseNodes, final int[] notWhiteIndexes) {

      final IParseNodeData uniqData = parseNodes[notWhiteIndexes[0]].getUniqData();
      // The test compares exact classes, so a subclass of NullParseNodeData passes; a null data
      // makes getClass throw NullPointerException first.
      if(NullParseNodeData.class.equals(uniqData.getClass())) {
         throw new IllegalStateException();
      }
      fatherParseNode.setData(uniqData);
   }
}
