/*
 * Turns one StatementDef, a parsed piece of the grammar definition, into the matching kind of
 * IGrammarNode and registers it in a NonTerminalMap. create picks the node class from the
 * statement type and copies in the values that type needs. It then runs a shared setup that fills
 * the fields every node has: nonterminal name, token flag, match class name, and the identifier
 * the map hands back. The class keeps no state besides its one instance, so callers reach it
 * through getInstance.
 */
package net.sf.pelvitec.generator.service;

import java.util.Set;

import net.sf.pelvitec.generator.entity.grammardefnode.EnumStatementDefType;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.GrammarNodeNull;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeAlternative;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeConcat;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeEmpty;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeString;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalChar;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalCharRange;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalCharSet;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalSetOfTerminal;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;

/**
 * this is the singleton fashion of the current program.
 *
 */
public final class StatementToGrammarNode {
	/**
	 * this is the singleton fashion of the current program.
	 */
	private static final StatementToGrammarNode INSTANCE=new StatementToGrammarNode();
	/**
	 * this is the singleton fashion of the current program.
	 */
	public static StatementToGrammarNode getInstance() {
		return INSTANCE;
	}
	/**
	 * this is the singleton fashion of the current program.
	 */
	private StatementToGrammarNode(){}
	/**
	 * create a grammar node from a part of the grammar definition.
	 */
	public IGrammarNode create(final StatementDef statementDef,final NonTerminalMap nonTerminalMap) throws GeneratorException{
		// The statement type alone picks the branch; a type with no case goes to default and
		// throws IllegalArgumentException before any setup or map registration.
		final EnumStatementDefType type=statementDef.getStatementDefType();
		// Each non-throwing case assigns this final local exactly once, so the compiler guarantees
		// it is set before setup.
		final IGrammarNode grammarNodeReturned;
		switch (type) {
		case TERMINAL_CHAR:
			final GrammarNodeTerminalChar grammarNodeTerminalChar=new GrammarNodeTerminalChar();
			// A single-character terminal: a statement holding 'a' yields a node whose terminal
			// value is 'a'.
			final char terminalValue = statementDef.getTerminalCharValue();
			grammarNodeTerminalChar.setTerminalValue(terminalValue);
			grammarNodeReturned=grammarNodeTerminalChar;
			break;
		case TERMINAL_CHAR_RANGE:
			final GrammarNodeTerminalCharRange grammarNodeTerminalCharRange=new GrammarNodeTerminalCharRange();
			// Both bounds are copied as given; nothing here checks that the first is not after the
			// last.
			final char firstTerminalValue = statementDef.getFirstTerminalValue();
			grammarNodeTerminalCharRange.setFirstTerminalValue(firstTerminalValue);
			final char lastTerminalValue = statementDef.getLastTerminalValue();
			grammarNodeTerminalCharRange.setLastTerminalValue(lastTerminalValue);
			grammarNodeReturned=grammarNodeTerminalCharRange;
			break;
		case TERMINAL_STRING:
			final GrammarNodeString grammarNodeString=new GrammarNodeString();
			grammarNodeReturned=grammarNodeString;
			break;
		case NON_TERMINAL:
			// The node gets the name of the referenced nonterminal, read with getNonTerminalName,
			// which is a different getter from the defined name that setup reads.
			final GrammarNodeNull grammarNodeNull=new GrammarNodeNull(statementDef.getNonTerminalName());
			grammarNodeReturned=grammarNodeNull;
			break;
		case TERMINAL_CHAR_SET:
			final GrammarNodeTerminalCharSet grammarNodeTerminalCharSet=new GrammarNodeTerminalCharSet();
			// The set of character values, as integers, is handed to the node without being
			// changed here.
			final Set<Integer> charValueSet = statementDef.getTerminalSet();
			grammarNodeTerminalCharSet.setCharValueSet(charValueSet);
			grammarNodeReturned=grammarNodeTerminalCharSet;
			break;
		case TERMINAL_SET_OF_TERMINAL:
			final GrammarNodeTerminalSetOfTerminal grammarNodeTerminalSetOfTerminal=new GrammarNodeTerminalSetOfTerminal();
			grammarNodeReturned=grammarNodeTerminalSetOfTerminal;
			break;
		case CONCAT:
			final GrammarNodeConcat grammarNodeConcat=new GrammarNodeConcat();
			grammarNodeReturned=grammarNodeConcat;
			break;
		case ALTERNATIVE:
			final GrammarNodeAlternative grammarNodeAlternative=new GrammarNodeAlternative();
			grammarNodeReturned=grammarNodeAlternative;
			break;
		case EMPTY:
			final GrammarNodeEmpty grammarNodeEmpty=new GrammarNodeEmpty();
			grammarNodeReturned=grammarNodeEmpty;
			break;
		default:
			throw new IllegalArgumentException("bad type "+type);
		}
		// Every node, whatever its type, passes through the same setup, so each create call asks
		// the map for one identifier.
		grammarNodeSetup(statementDef,nonTerminalMap,grammarNodeReturned);
		return grammarNodeReturned;
	}

	/**
	 * Reads the three values common to all statements and passes them on, so the overload below
	 * works from plain values only.
	 */
	private void grammarNodeSetup(final StatementDef statementDef, final NonTerminalMap nonTerminalMap,final IGrammarNode grammarNode) throws GeneratorException {
		final String nonTerminalName = statementDef.getNonTerminalDefinedName();
		final boolean token = statementDef.isToken();
		final String matchClassName = statementDef.getMatchClassName();
		grammarNodeSetup(grammarNode, nonTerminalMap, nonTerminalName, token, matchClassName);
		
	}

	private void grammarNodeSetup(IGrammarNode grammarNode, NonTerminalMap nonTerminalMap, String nonTerminalName,
			boolean token, String matchClassName) throws GeneratorException {
		// The name is set before the map is asked for an identifier. If the map throws
		// GeneratorException, the node keeps its name but gets no token flag, identifier or match
		// class, and create returns nothing.
		grammarNode.setNonTerminalName(nonTerminalName);
		// The identifier comes from the map, keyed on the defined name, the match class name and
		// the token flag.
		final int nonTerminalIdentifier = nonTerminalMap.createNonTerminalIdentifier(nonTerminalName, matchClassName, token);
		grammarNode.setToken(token);
		grammarNode.setNonTerminalIdentifier(nonTerminalIdentifier);
		grammarNode.setMatchClassSimpleName(matchClassName);
	}
}
