package net.sf.pelvitec.generator.service;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.sf.pelvitec.generator.entity.grammardefnode.GrammarDef;
import net.sf.pelvitec.generator.entity.grammardefnode.IGrammarDefNode;
import net.sf.pelvitec.generator.entity.grammardefnode.RuleDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;

import org.apache.log4j.Logger;

/**
 * class object is a visitor for class objet {@link net.sf.pelvitec.generator.entity.grammardefnode.GrammarDef GrammarDef} which update
 * booleans tokenSon and stringTokenSon of class {@link net.sf.pelvitec.generator.entity.grammardefnode.StatementDef StatementDef}, and set
 * list of not referenced statement definitions, get not referenced list by {@link #getNotReferenced() getNotReferenced}.
 * 
 */
public class StatementDefTokenSonUpdater implements IGrammarDefVisitor {

    /** logger */
    private static final Logger _log = Logger.getLogger(StatementDefTokenSonUpdater.class);

    /**
     * start non terminal symbol.
     */
    private static final String START_NON_TERMINAL = "Start";

    /** empty string */
    private static final String EMPTY_STRING = "";

    /** map, key: name of non terminal, value: defined struct for the non terminal. */
    private transient Map<String, StatementDef> statementDefByNonTerminalNameMap;

    /** boolean, true if the statement visited is reached through a token definition, false otherwise. */
    private transient boolean tokenSon;

    /** boolean, true if the statement visited is reached through a string token definition, false otherwise. */
    private transient boolean stringTokenSon;

    /** set, set of statement visited for the current visit, used to not visit twice a statement. */
    private transient Set<String> visitedSet;

    /**
     * set, at the beginning of visits set of non terminals defined. at the end of visit, non terminal symbols in this set are never
     * reference thru the grammar definition.
     */
    private transient Set<String> notReferenced;

    /**
     * Routine referenced by generator.
     * <p>
     * update token son and string token son state of statements definition reached from Start: a definition is token son
     * (string token son) if it is reached through a token (string token) definition.
     * 
     * @param rootData
     *            in, root of data structure on which apply visitor.
     * @throws GeneratorException
     *             report.
     */
    public void update(final IGrammarDefNode rootData) throws GeneratorException {

        // The root must be a GrammarDef; any other node type makes this cast throw
        // ClassCastException before any state is set.
        GrammarDef grammarDef = (GrammarDef) rootData;
        statementDefByNonTerminalNameMap = grammarDef.getStatementDefByNonTerminalNameMap();
        notReferenced = new TreeSet<String>();
        // Every defined non terminal starts as unreferenced and is removed when some statement
        // names it, so after the walk the set holds only the unreached ones. Start itself is never
        // removed unless another rule refers to it.
        notReferenced.addAll(statementDefByNonTerminalNameMap.keySet());
        // Get definition struct for start non terminal symbol.
        StatementDef statementDef = getStartStatementDef();

        // Set visited nodes to the current empty set.
        visitedSet = new TreeSet<String>();
        // Visits are processed top down.
        tokenSon = false;
        // Start is not a token, so the walk begins outside any token context and both flags begin
        // false.
        stringTokenSon = false;
        try {
            // Run the visitor.
            statementDef.accept(this);
        } catch (GrammarDefNodeVisitException exception) {
            // The visit exception is wrapped so callers only handle GeneratorException. After a
            // failure visitedSet keeps its partial contents, and notReferenced is incomplete.
            throw new GeneratorException(exception);
        }
        // Reset set visitedSet.
        visitedSet = null;
    }

    private StatementDef getStartStatementDef() throws GeneratorException {
        // Get start non terminal definition
        StatementDef startStatementDef = statementDefByNonTerminalNameMap.get(START_NON_TERMINAL);
        // Without a Start definition there is no root to walk from, so generation stops here.
        if (startStatementDef == null) {
            // Can not be null.
            throw new GeneratorException("Start non terminal must be defined");
        }
        // Start is rejected as a token because everything below it would then be marked token son,
        // with no non-token root.
        if (startStatementDef.isToken() || startStatementDef.isStringToken()) {
            // can not be a token
            throw new GeneratorException("Start non terminal can not be a token");
        }
        return startStatementDef;
    }

    /**
     * get, set of non terminals not referenced following grammar.
     * 
     * @return set, corresponding set.
     */
    public Set<String> getNotReferenced() {
        return notReferenced;
    }

    /**
     * begin visit for top node of the AST is not supported.
     * 
     * @param node
     *            in, node visited.
     * @throws GrammarDefNodeVisitException
     *             to comply with interface.
     */
    @Override
    public void beginVisit(final GrammarDef node) throws GrammarDefNodeVisitException {
        // Only StatementDef nodes are walked, reached through name lookups in the map. A walk that
        // reaches any other node type means the wrong entry point was used, and it fails loudly.
        unsupported();
    }

    /**
     * end visit is not supported.
     * 
     * @param node
     *            in, node visited.
     * @throws GrammarDefNodeVisitException
     *             to comply with interface.
     */
    @Override
    public void endVisit(final GrammarDef node) throws GrammarDefNodeVisitException {
        unsupported();
    }

    /**
     * begin visit is not supported.
     * 
     * @param node
     *            in, node visited.
     * @throws GrammarDefNodeVisitException
     *             to comply with interface.
     */
    @Override
    public void beginVisit(final RulesGroupListDef node) throws GrammarDefNodeVisitException {
        unsupported();
    }

    /**
     * end visit is not supported.
     * 
     * @param node
     *            in, node visited.
     * @throws GrammarDefNodeVisitException
     *             to comply with interface.
     */
    @Override
    public void endVisit(final RulesGroupListDef node) throws GrammarDefNodeVisitException {
        unsupported();
    }

    /**
     * begin visit is not supported.
     * 
     * @param node
     *            in, node visited.
     * @throws GrammarDefNodeVisitException
     *             to comply with interface.
     */
    @Override
    public void beginVisit(final RulesDef node) throws GrammarDefNodeVisitException {
        unsupported();
    }

    /**
     * end visit is not supported.
     * 
     * @param node
     *            in, node visited.
     * @throws GrammarDefNodeVisitException
     *             to comply with interface.
     */
    @Override
    public void endVisit(final RulesDef node) throws GrammarDefNodeVisitException {
        unsupported();
    }

    /**
     * begin visit is not supported.
     * 
     * @param node
     *            in, node visited.
     * @throws GrammarDefNodeVisitException
     *             to comply with interface.
     */
    @Override
    public void beginVisit(final RuleDef node) throws GrammarDefNodeVisitException {
        unsupported();
    }

    /**
     * end visit is not supported.
     * 
     * @param node
     *            in, node visited.
     * @throws GrammarDefNodeVisitException
     *             to comply with interface.
     */
    @Override
    public void endVisit(final RuleDef node) throws GrammarDefNodeVisitException {
        unsupported();
    }

    /**
     * Not supported, to comply with interface.
     */
    private void unsupported() {
        throw new UnsupportedOperationException("must not be visited");
    }

    /**
     * begin visit a statement definition, set its token son and string token son state if not already visited.
     * @param statement
     *            in, statement visited.
     * @return false if statement already visited, true otherwise.
     * @throws GrammarDefNodeVisitException
     *             report.
     */
    @Override
    public boolean beginVisit(final StatementDef statement) throws GrammarDefNodeVisitException {
        boolean toBeEnded;
        String nonTerminalDefinedName = statement.getNonTerminalDefinedName();
        // A statement is marked only on its first visit, with the flags in force at that moment.
        // If it is reached again through another path, even with different flags, it keeps its
        // first values. This also stops endless recursion on cyclic grammars.
        if (visitedSet.contains(nonTerminalDefinedName)) {
            // statement already visited for this update.
            toBeEnded = false;
            if (_log.isDebugEnabled()) {
                _log.debug("def for \"" + nonTerminalDefinedName + "\" already visited");
            }
        } else {
            if (_log.isDebugEnabled()) {
                _log.debug("def for \"" + nonTerminalDefinedName + "\" visit");
            }
            // statement is visited
            visitedSet.add(nonTerminalDefinedName);
            // set boolean switch to what is expected to be recorded in appropriate attributes of the statement.
            try {
                // The setters may throw GeneratorException. It is wrapped because the visitor
                // interface only allows GrammarDefNodeVisitException.
                statement.setTokenSon(tokenSon);
                statement.setStringTokenSon(stringTokenSon);
            } catch (GeneratorException exception) {
                throw new GrammarDefNodeVisitException(exception);
            }
            // Only a non terminal reference leads on to another definition; terminal statements
            // end the descent here.
            if (statement.isNonTerminalDefType()) {
                // non terminal to which check Token or StringToken for moving to sons nodes in the AST tree.
                String nonTerminalName = statement.getNonTerminalName();
                visitStatementDef(nonTerminalName);
            }
            String whiteSpaceNonTerminalName = statement.getWhiteSpaceNonTerminalName();
            // An empty name means no whitespace non terminal is attached, so nothing is followed.
            if (!EMPTY_STRING.equals(whiteSpaceNonTerminalName)) {
                // WhiteSpace non terminal to which check Token or StringToken for moving to sons nodes in the AST tree.
                visitStatementDef(whiteSpaceNonTerminalName);
            }
            toBeEnded = true;
        }
        return toBeEnded;
    }

    /**
     * mark non terminal as referenced and visit its definition.
     * 
     * @param nonTerminalName
     *            in, non terminal name.
     * @throws GrammarDefNodeVisitException
     *             report, also if the non terminal has no definition.
     */
    private void visitStatementDef(final String nonTerminalName) throws GrammarDefNodeVisitException {
        // non terminal referenced.
        notReferenced.remove(nonTerminalName);
        // A referenced but undefined non terminal aborts the whole update. It has already been
        // removed from notReferenced at this point.
        StatementDef statementDef = statementDefByNonTerminalNameMap.get(nonTerminalName);
        if (statementDef == null) {
            throw new GrammarDefNodeVisitException(
                    "missing definition for non terminal " + nonTerminalName);
        }
        // save switches upper context:
        boolean currentTokenSon = tokenSon;
        // The flags are saved and restored around the descent, so a token's context affects only
        // what lies below it, not the siblings reached afterwards. Flags only turn on going down:
        // once inside a token, everything below stays token son.
        boolean currentStringTokenSon = stringTokenSon;
        // the definition is a token.
        if (statementDef.isToken()) {
            tokenSon = true;
        }
        // the definition is a string token.
        if (statementDef.isStringToken()) {
            stringTokenSon = true;
        }
        // visit underlying statement definition.
        statementDef.accept(this);
        // restore switches to what is expected upper context.
        tokenSon = currentTokenSon;
        // If accept throws, this restore is skipped. That is harmless only because the exception
        // ends the whole update.
        stringTokenSon = currentStringTokenSon;
    }

    /**
     * end visit does nothing.
     * 
     * @param statement
     *            in, statement visited.
     * @throws GrammarDefNodeVisitException
     *             to comply with interface.
     */
    @Override
    public void endVisit(final StatementDef statement) throws GrammarDefNodeVisitException {
        // nothing
    }
}
