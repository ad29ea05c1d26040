/*
 * Root of a grammar definition tree. It keeps the rules group list and a default match class name,
 * and answers statement and white-space lookups by delegating to that list. It walks a visitor
 * over the tree in begin, children, end order.
 */
package net.sf.pelvitec.generator.entity.grammardefnode;

import java.util.Map;
import java.util.Set;

import net.sf.pelvitec.generator.service.GrammarDefNodeVisitException;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;

public class GrammarDef implements IGrammarDefNode {

	private final RulesGroupListDef rulesGroupListDef;
	private final String defaultEquMatchClassName;

	public GrammarDef(RulesGroupListDef rulesGroupListDef, String defaultEquMatchClassName) {
		this.rulesGroupListDef = rulesGroupListDef;
		this.defaultEquMatchClassName = defaultEquMatchClassName;
	}

	public RulesGroupListDef getRulesGroupListDef() {
		return rulesGroupListDef;
	}

	public String getDefaultEquMatchClassName() {
		return defaultEquMatchClassName;
	}
	
	public Map<String, StatementDef> getStatementDefByNonTerminalNameMap(){
		return rulesGroupListDef.getStatementDefByNonTerminalNameMap();
	}

	public Set<String> getWhiteSpaceNameSet() {
		// The set is the key view of the map the list returns, so it follows that map's contents.
		return rulesGroupListDef.getRulesDefByWhiteSpaceNameMap().keySet();
	}
	
	@Override
	public void accept(IGrammarDefVisitor visitor)throws GrammarDefNodeVisitException {
		// The visitor sees this node's begin before any rules group and its end after all of them.
		visitor.beginVisit(this);
		rulesGroupListDef.accept(visitor);
		visitor.endVisit(this);
	}
	
	@Override
	public String toString(){
		return "GrammarDef";
	}
	
}
