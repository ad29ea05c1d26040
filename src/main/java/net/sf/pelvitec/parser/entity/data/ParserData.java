/*
 * Holds the per-state tables of a generated parser, indexed by state identifier from 0 to
 * numberOfState-1. Most tables come in pairs: one for ordinary grammar rules and one for token
 * definitions. A builder fills them through the add and set methods, supplies the nonterminal map,
 * and then calls fixState, which derives for each state the string-token nonterminals it expects.
 * The parser reads the tables back through getters that return the live arrays, and lexer tables
 * are forwarded from the attached LexerData.
 */
package net.sf.pelvitec.parser.entity.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.pelvitec.parser.service.ExStringBuilder;

public class ParserData implements Serializable {
	private static final long serialVersionUID = -4681471055554188195L;
	private final int numberOfState;
	private final int numberOfNonterminal;
	private GotoByTerminalEntry[] gotoByTerminalTable;
	private GotoByTerminalEntry[] tokenGotoByTerminalTable;
	private GotoByNonTerminalEntry[] gotoByNonTerminalTable;
	private GotoByNonTerminalEntry[] tokenGotoByNonTerminalTable;
	/**
	 * One row per state; each row stays null until fixState fills it.
	 */
	private int[][] expectedStringToken;
	private MatchEntrySet[] matchTable;
	private MatchEntrySet[] tokenMatchTable;
	private boolean[] tokenRecognition;
	private boolean[] stringTokenRecognition;
	private LexerData lexerData;
	/**
	 * Indexed by nonterminal identifier minus NonTerminalMap.FIRST_NON_TERMINAL_IDENTIFIER, not by
	 * the raw identifier.
	 */
	private String[] matchClassNameTable;
	private int rootNonTerminalIdentifier;
	private Map<Integer, NonTerminal> nonTerminalByIdentifierMap;
	/**
	 * Each slot stays null until setRecognitionPoint is called for that state, and both
	 * getRecognitionPoint and toString dereference it.
	 */
	private StateRecognitionPointList[] byStateRecognitionPointList; 

	/**
	 * Every slot of each per-state table is filled with an empty entry up front, so the add
	 * methods can index by state without null checks. Match sets are built with false for grammar
	 * rules and true for tokens.
	 */
	public ParserData(int numberOfState, int numberOfNonterminal) {
		this.numberOfState = numberOfState;
		this.numberOfNonterminal = numberOfNonterminal;
		this.gotoByTerminalTable = new GotoByTerminalEntry[numberOfState];
		this.tokenGotoByTerminalTable = new GotoByTerminalEntry[numberOfState];
		this.gotoByNonTerminalTable = new GotoByNonTerminalEntry[numberOfState];
		this.tokenGotoByNonTerminalTable = new GotoByNonTerminalEntry[numberOfState];
		this.matchTable = new MatchEntrySet[numberOfState];
		this.tokenMatchTable = new MatchEntrySet[numberOfState];
		tokenRecognition = new boolean[numberOfState];
		stringTokenRecognition = new boolean[numberOfState];
		this.expectedStringToken = new int[numberOfState][]; // filled by fixState from gotoByNonTerminalEntry
		this.byStateRecognitionPointList =  new StateRecognitionPointList[numberOfState];

		for (int stateIdentifier = 0; stateIdentifier < numberOfState; stateIdentifier++) {
			gotoByTerminalTable[stateIdentifier] = new GotoByTerminalEntry();
			tokenGotoByTerminalTable[stateIdentifier] = new GotoByTerminalEntry();
			gotoByNonTerminalTable[stateIdentifier] = new GotoByNonTerminalEntry(numberOfNonterminal);
			tokenGotoByNonTerminalTable[stateIdentifier] = new GotoByNonTerminalEntry(numberOfNonterminal);
			matchTable[stateIdentifier] = new MatchEntrySet(false);
			tokenMatchTable[stateIdentifier] = new MatchEntrySet(true);
			tokenRecognition[stateIdentifier] = false;
			stringTokenRecognition[stateIdentifier] = false;
		}
		matchClassNameTable = new String[numberOfNonterminal];
	}

	/**
	 * Requires setNonTerminalByIdentifierMap to have been called with an entry for every
	 * nonterminal key in the goto maps, otherwise isStringToken throws a NullPointerException. The
	 * token goto table is fixed too, but expected string tokens are taken only from the non-token
	 * table. For example, if state 3 goes to nonterminals 12 and 15 and only 15 is a string token,
	 * expectedStringToken[3] becomes {15}.
	 */
	public void fixState() {

		for (int stateIdentifier = 0; stateIdentifier < numberOfState; stateIdentifier++) {
			tokenGotoByNonTerminalTable[stateIdentifier].fixState();
			GotoByNonTerminalEntry gotoByNonTerminalEntry = gotoByNonTerminalTable[stateIdentifier];
			gotoByNonTerminalEntry.fixState();

			// collect the string tokens expected in this state
			Map<Integer, ToStateAndWhiteSpaceFlag> gotoMap = gotoByNonTerminalEntry.getGotoMap();
			// The count is unknown until the scan ends, so identifiers are collected first and
			// then copied into an int array of the exact size, kept in the goto map's iteration
			// order.
			List<Integer> list = new LinkedList<Integer>();
			for (Entry<Integer, ToStateAndWhiteSpaceFlag> entry : gotoMap.entrySet()) {
				int nonTerminalIdentifier = entry.getKey();
				NonTerminal nonTerminal = nonTerminalByIdentifierMap.get(nonTerminalIdentifier);
				if (nonTerminal.isStringToken()) {
					list.add(nonTerminalIdentifier);
				}
			}
			int[] array = new int[list.size()];
			int index = 0;
			for (int value : list) {
				array[index++] = value;
			}
			expectedStringToken[stateIdentifier] = array;
		}
	}
	
	public int getNumberOfNonterminal() {
		return numberOfNonterminal;
	}

	public int getNumberOfState() {
		return numberOfState;
	}

	/**
	 * add an entry to the goto-by-terminal table
	 * 
	 * @param token
	 *          indicate if this goto is from a token definition
	 * @param fromStateIdentifier
	 *          the identifier of the parse-state providing the goto
	 * @param terminalCharRange
	 *          the range of char to goto
	 * @param toStateIdentifier
	 *          the identifier of the parse-state to go to
	 */
	public void addGotoByTerminal(boolean token, int fromStateIdentifier, TerminalCharRange terminalCharRange, int toStateIdentifier) {
		// The flag only chooses which of the two parallel tables the same state index addresses.
		if (token) {
			tokenGotoByTerminalTable[fromStateIdentifier].addGoto(terminalCharRange, toStateIdentifier);
		} else {
			gotoByTerminalTable[fromStateIdentifier].addGoto(terminalCharRange, toStateIdentifier);
		}
	}

	public void addGotoByNonTerminal(boolean token, boolean stringToken, int fromStateIdentifier, int nonTerminalIdentifier,
			ToStateAndWhiteSpaceFlag toStateAndWhiteSpaceFlag) {
		if (token) {
			// The stringToken flag is passed through to the entry and does not choose the table.
			tokenGotoByNonTerminalTable[fromStateIdentifier].addGoto(nonTerminalIdentifier, stringToken, toStateAndWhiteSpaceFlag);
		} else {
			gotoByNonTerminalTable[fromStateIdentifier].addGoto(nonTerminalIdentifier, stringToken, toStateAndWhiteSpaceFlag);
		}
	}

	public void addMatch(int fromStateIdentifier, int nonTerminalIdentifier, int length, int nodeType, boolean token) {
		// Always targets the grammar-rule match table; the token argument is only stored with the
		// entry.
		matchTable[fromStateIdentifier].addMatch(nonTerminalIdentifier, length, nodeType, token);
	}

	public void addTokenMatch(int fromStateIdentifier, int nonTerminalIdentifier, int length, int nodeType, boolean token) {
		// Same arguments as addMatch, but the entry goes to the token match table.
		tokenMatchTable[fromStateIdentifier].addMatch(nonTerminalIdentifier, length, nodeType, token);
	}

	public void setTokenRecognition(int stateIdentifier) {
		// Flags start false and can only be set to true here; nothing clears them.
		tokenRecognition[stateIdentifier] = true;
	}

	public boolean[] getTokenRecognition() {
		// Returns the internal array, so writes by the caller change this object.
		return tokenRecognition;
	}

	public void setStringTokenRecognition(int stateIdentifier) {
		stringTokenRecognition[stateIdentifier] = true;
	}
	
	public boolean[] getStringTokenRecognition() {
		return stringTokenRecognition;
	}

	public void setLexerData(LexerData lexerData) {
		this.lexerData = lexerData;
	}
	
	public void setNonTerminalMatchClassName(int nonTerminalIdentifier, String matchClassName) {
		// A nonterminal whose identifier equals FIRST_NON_TERMINAL_IDENTIFIER lands in slot 0.
		// Identifiers outside FIRST to FIRST+numberOfNonterminal-1 throw
		// ArrayIndexOutOfBoundsException.
		matchClassNameTable[nonTerminalIdentifier - NonTerminalMap.FIRST_NON_TERMINAL_IDENTIFIER] = matchClassName;
	}

	/**
	 * perform match of the parser-table
	 * 
	 * @param stateIdentifier
	 *          the identifier of the parse-state
	 * @return true if a match occur
	 */
	public boolean match(int stateIdentifier) {
		// Only the grammar-rule match table is consulted; token matches are not.
		return matchTable[stateIdentifier].match();
	}

	public GotoByTerminalEntry[] getGotoByTerminalTable() {
		return gotoByTerminalTable;
	}

	public GotoByTerminalEntry[] getTokenGotoByTerminalTable() {
		return tokenGotoByTerminalTable;
	}

	public GotoByNonTerminalEntry[] getGotoByNonTerminalTable() {
		return gotoByNonTerminalTable;
	}
	
	public GotoByNonTerminalEntry[] getTokenGotoByNonTerminalTable() {
		return tokenGotoByNonTerminalTable;
	}
	
	public int[][] getExpectedStringToken() {
		return expectedStringToken;
	}
	
	public int[][] getLexerMatchedNonTerminalIdentifier() {
		// setLexerData must be called first, or this and getLexerGotoByTerminalTable throw a
		// NullPointerException.
		return lexerData.getMatchedNonTerminalIdentifier();
	}

	public GotoByTerminalEntry[] getLexerGotoByTerminalTable() {
		return lexerData.getLexerGotoByTerminalTable();
	}

	public String[] getMatchClassNameTable() {
		return matchClassNameTable;
	}

	public MatchEntrySet[] getMatchTable() {
		return matchTable;
	}
	
	public MatchEntrySet[] getTokenMatchTable() {
		return tokenMatchTable;
	}
	
	public int getRootNonTerminalIdentifier() {
		return rootNonTerminalIdentifier;
	}

	public void setRootNonTerminalIdentifier(int rootNonTerminalIdentifier) {
		this.rootNonTerminalIdentifier = rootNonTerminalIdentifier;
	}

	public void setNonTerminalByIdentifierMap(Map<Integer, NonTerminal> nonTerminalByIdentifierMap) {
		this.nonTerminalByIdentifierMap = nonTerminalByIdentifierMap;
	}

	public Map<Integer, NonTerminal> getNonTerminalByIdentifierMap() {
		return nonTerminalByIdentifierMap;
	}

	public void setRecognitionPoint(int stateIdentifier, List<ParserDataRecognitionPoint> list) {
		// Replaces any list set earlier for the same state.
		byStateRecognitionPointList[stateIdentifier] = new StateRecognitionPointList(list);
	}

	public List<ParserDataRecognitionPoint> getRecognitionPoint(int stateIdentifier) {
		// Throws a NullPointerException for a state that never received setRecognitionPoint.
		return byStateRecognitionPointList[stateIdentifier].getList();
	}

	public StateRecognitionPointList[] getByStateRecognitionPointList() {
		return byStateRecognitionPointList;
	}
	
	/**
	 * Dumps only the grammar-rule goto and match tables plus the recognition points. Every state
	 * needs recognition points and every referenced identifier needs a map entry, or this throws.
	 */
	@Override
	public String toString() {
		ExStringBuilder builder = new ExStringBuilder();
		
		// for each state
		for (int stateIdentifier = 0; stateIdentifier < numberOfState; stateIdentifier++) {
			builder.append("\nstate #");
			builder.append(stateIdentifier);
			
			// table for goto by terminal
			builder.append("\n\ngoto by terminal:\n");
			GotoByTerminalEntry gotoByTerminalEntry = gotoByTerminalTable[stateIdentifier];
			builder.appendTabulate(1, gotoByTerminalEntry.toString());
			
			// table for goto by non-terminal
			builder.append("\ngoto by non terminal:\n");
			Map<Integer, ToStateAndWhiteSpaceFlag> gotoMap = gotoByNonTerminalTable[stateIdentifier].getGotoMap();
			for (Entry<Integer, ToStateAndWhiteSpaceFlag> entry : gotoMap.entrySet()) {
				builder.append("\tby ");
				NonTerminal nonTerminal = nonTerminalByIdentifierMap.get(entry.getKey());
				builder.append(nonTerminal.getName());
				if (nonTerminal.isToken()) {
					builder.append(" (token)");
				}
				if (nonTerminal.isStringToken()) {
					builder.append(" (string token)");
				}
				ToStateAndWhiteSpaceFlag value = entry.getValue();
				if (value.isWhiteSpace()) {
					builder.append(" (as white space)");
				}
				builder.append(" goto ");
				builder.append(value.getToState());
				builder.append('\n');
			}
			
			// table of match
			builder.append("\nmatch:\n");
			Set<MatchEntry> set = matchTable[stateIdentifier].getNonTerminalMatchSet();
			for (MatchEntry matchEntry : set) {
				int identifier = matchEntry.getMatchedNonTerminalIdentifier();
				builder.append('\t');
				NonTerminal nonTerminal = nonTerminalByIdentifierMap.get(identifier);
				builder.append(nonTerminal.getName());
				if (nonTerminal.isToken()) {
					builder.append(" (token)");
				}
				builder.append('\n');
			}
			builder.append('\n');
			// recognition points
			StateRecognitionPointList stateRecognitionPointList = byStateRecognitionPointList[stateIdentifier];
			List<ParserDataRecognitionPoint> list = stateRecognitionPointList.getList();
			for (ParserDataRecognitionPoint recognitionPoint : list) {
				int identifier = recognitionPoint.getDefinedNonTerminalIdentifier();
				String name = nonTerminalByIdentifierMap.get(identifier).getName();
				boolean token = recognitionPoint.isToken();
				// Recognition points that belong to token definitions are shown in square
				// brackets.
				if (token) {
					builder.append('[');
				}
				builder.append(name);
				if (token) {
					builder.append(']');
				}
				builder.append(':');
				int recognitionPointIndex = recognitionPoint.getRecognitionPointIndex();
				int[] rightPart = recognitionPoint.getRightPart();
				// With concat true, a single dot marks the position recognitionPointIndex. With
				// concat false, every symbol gets a dot and symbols are separated by " |". For E
				// with right part A B: concat true and index 1 gives "E: A .B"; concat false gives
				// "E: .A | .B".
				boolean concat = recognitionPoint.isConcat();
				int index = 0;
				for (int rightIdentifier : rightPart) {
					builder.append(' ');
					if (!concat || (index == recognitionPointIndex)) {
						builder.append('.');
					}
					// An identifier of -1 has no map entry and is printed as "<terminal>" instead
					// of being looked up.
					if (rightIdentifier == -1) {
						builder.append("<terminal>");
					} else {
						name = nonTerminalByIdentifierMap.get(rightIdentifier).getName();
						builder.append(name);
					}
					if (!concat && (index != rightPart.length - 1)) {
						builder.append(" |");
					}
					index++;
				}
				// After the loop, index equals rightPart.length, so a point after the last symbol
				// prints a trailing dot, as in "E: A B .".
				if (index == recognitionPointIndex) {
					builder.append(" .");
				}				
				builder.append('\n');
			}
		}
		return builder.toString();
	}
}
