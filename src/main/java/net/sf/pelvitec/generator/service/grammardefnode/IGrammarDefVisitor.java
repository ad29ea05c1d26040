/*
 * Declares a visitor over grammar definition nodes, with a beginVisit and an endVisit callback for
 * each of five node types: GrammarDef, RuleDef, RulesDef, RulesGroupListDef and StatementDef.
 * Overloading picks the callback from the static type of the argument. Every callback may throw
 * GrammarDefNodeVisitException.
 */
package net.sf.pelvitec.generator.service.grammardefnode;

import net.sf.pelvitec.generator.entity.grammardefnode.GrammarDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RuleDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.generator.service.GrammarDefNodeVisitException;

public interface IGrammarDefVisitor {

   void   beginVisit(GrammarDef      visited) throws GrammarDefNodeVisitException;
   void   endVisit  (GrammarDef      visited) throws GrammarDefNodeVisitException;

   void   beginVisit(RuleDef          visited) throws GrammarDefNodeVisitException;
   void   endVisit  (RuleDef          visited) throws GrammarDefNodeVisitException;

   void   beginVisit(RulesDef         visited) throws GrammarDefNodeVisitException;
   void   endVisit  (RulesDef         visited) throws GrammarDefNodeVisitException;

   void   beginVisit(RulesGroupListDef        visited) throws GrammarDefNodeVisitException;
   void   endVisit  (RulesGroupListDef        visited) throws GrammarDefNodeVisitException;

   /**
    * Unlike the other begin callbacks this one returns a boolean, so an implementation hands its
    * caller a result for each StatementDef visited.
    */
   boolean beginVisit(StatementDef   visited) throws GrammarDefNodeVisitException;
   void   endVisit  (StatementDef   visited) throws GrammarDefNodeVisitException;
}
