/*
 * Holds one grammar rule: the name of the non-terminal it defines, the statement forming its body,
 * and whether it is a token. accept() walks it for a visitor in a fixed order: beginVisit on the
 * rule, then the statement's own traversal, then endVisit. This lets visitors open and close
 * per-rule state around the body.
 */
package net.sf.pelvitec.generator.entity.grammardefnode;

import net.sf.pelvitec.generator.service.GrammarDefNodeVisitException;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;

import org.apache.log4j.Logger;

public class RuleDef 
implements IGrammarDefNode
{
    private static final Logger _log = Logger.getLogger(RuleDef.class);
    private final String nonTerminalDefinedName;
    private final StatementDef statementDef;
    private final boolean token;
    
    public RuleDef(String identifierDefined, StatementDef statementDef, boolean isToken) {
        this.nonTerminalDefinedName = identifierDefined;
        this.statementDef = statementDef;
        this.token = isToken;

        // The check skips building the debug string when debug logging is off.
        if(_log.isDebugEnabled()) {
            _log.debug(localToString());
        }
    }

    public String getNonTerminalDefinedName() {
        return nonTerminalDefinedName;
    }

    public StatementDef getStatementDef() {
        return statementDef;
    }

    public boolean isToken() {
        return token;
    }
    
    @Override
    public void accept(IGrammarDefVisitor visitor) throws GrammarDefNodeVisitException 
    {
        visitor.beginVisit(this);
        
        // visit the rule's statement
        statementDef.accept(visitor);
        
        visitor.endVisit(this);
    }

    public String toString() {
        return localToString();
    }
    
    /**
     * The statement is left out, so the text shows only the name and the token flag.
     */
    private final String localToString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RuleDef, non terminal defined: ");
        sb.append(nonTerminalDefinedName);
        sb.append(", is token: ");
        sb.append(token);
        return sb.toString();
    }
}
