/*
 * One node of a grammar statement tree, whose kind is chosen by the constructor that builds it:
 * concatenation, alternative, empty, non terminal reference, terminal string, char, char range,
 * char set or set of terminals. Fields that a kind does not use stay null or zero, and each typed
 * getter throws UnsupportedOperationException on the wrong kind. Composite constructors flatten
 * same-kind operands and point each child's father link at the new node. After building,
 * write-once setters record the match class name, the defined non terminal name (pushed down to
 * children), and the token son flags. accept walks the tree depth first, and the visitor may prune
 * a subtree.
 */
package net.sf.pelvitec.generator.entity.grammardefnode;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.sf.pelvitec.generator.service.GrammarDefNodeVisitException;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;

public class StatementDef implements IGrammarDefNode {

	/**
	 * Not final because changeToConcat can turn any node into a CONCAT after construction.
	 */
	private EnumStatementDefType statementDefType;
	private String matchClassName;
	private String nonTerminalDefinedName;
	private boolean token = false;
	/**
	 * Null means not yet decided; isTokenSon throws until setTokenSon has run, and once set it can
	 * only be given the same value again.
	 */
	private Boolean tokenSon;
	/**
	 * Same write-once rule as tokenSon: null until first set, then only the same value is
	 * accepted.
	 */
	private Boolean stringTokenSon;
	private final String nonTerminalName;
	private final String terminalString;
	/**
	 * Zero for every kind but TERMINAL_CHAR; the same holds for the range bounds below outside
	 * TERMINAL_CHAR_RANGE.
	 */
	private final char terminalCharValue;
	private final List<StatementDef> setOfTerminal;
	private final char firstTerminalValue;
	private final char lastTerminalValue;
	/**
	 * Character codes held in a TreeSet, so duplicates collapse and iteration runs in ascending
	 * code order.
	 */
	private final Set<Integer> terminalSet;
	/**
	 * Not final because changeToConcat replaces it; the copy constructor shares the same list
	 * instance with its source.
	 */
	private List<StatementDef> operandList;
	private String whiteSpaceNonTerminalName;
	/**
	 * Parent link, set by the composite constructors, changeToConcat(son) and the copy
	 * constructor; changeToConcat refuses to act when this parent is a terminal.
	 */
	private StatementDef fatherStatementDef;
	/**
	 * Stack trace captured at the first successful setMatchClassName, attached as the cause when a
	 * later call conflicts.
	 */
	private Exception matchClassNameSetterTrace;

	/**
	 * Constructs a statement with a concatenation or an alternative
	 * 
	 * @param left
	 *            the left operand, not null
	 * @param right
	 *            the right operand, not null
	 * @param statementDefType
	 *            statement type, can be CONCAT or ALTERNATIVE
	 */
	public StatementDef(StatementDef left, StatementDef right,
			EnumStatementDefType statementDefType) {
		operandList = new LinkedList<StatementDef>();

		switch (statementDefType) {
		case ALTERNATIVE:
			// An alternative operand contributes its own operands instead of itself, so (a|b)|c
			// yields three operands a, b, c. Those children are re-parented to this node.
			if (EnumStatementDefType.ALTERNATIVE.equals(left
					.getStatementDefType())) {
				List<StatementDef> leftOperandList = left.getOperandList();

				operandList.addAll(leftOperandList);

				for (StatementDef son : leftOperandList) {
					son.fatherStatementDef = this;
				}
			}
			else {
				operandList.add(left);
				left.fatherStatementDef = this;
			}
			// The right side is flattened the same way, so a|(b|c) also yields a, b, c.
			if (EnumStatementDefType.ALTERNATIVE.equals(right
					.getStatementDefType())) {
				List<StatementDef> rightOperandList = right.getOperandList();

				operandList.addAll(rightOperandList);

				for (StatementDef son : rightOperandList) {
					son.fatherStatementDef = this;
				}
			}
			else {
				operandList.add(right);
				right.fatherStatementDef = this;
			}
			break;
		case CONCAT:
		
			// Concatenation flattens only nested concatenations: (a b) c gives a, b, c, while an
			// alternative operand such as (b|c) stays a single operand.
			if (EnumStatementDefType.CONCAT.equals(left
					.getStatementDefType())) {
				List<StatementDef> leftOperandList = left.getOperandList();

				operandList.addAll(leftOperandList);

				for (StatementDef son : leftOperandList) {
					son.fatherStatementDef = this;
				}
			}
			else {
				operandList.add(left);
				left.fatherStatementDef = this;
			}
			if (EnumStatementDefType.CONCAT.equals(right
					.getStatementDefType())) {
				List<StatementDef> rightOperandList = right.getOperandList();

				operandList.addAll(rightOperandList);

				for (StatementDef son : rightOperandList) {
					son.fatherStatementDef = this;
				}
			}
			else {
				operandList.add(right);
				right.fatherStatementDef = this;
			}
			break;
		// Any other kind is rejected here, so this constructor only ever builds CONCAT or
		// ALTERNATIVE.
		default:
			throw new IllegalArgumentException("bad statement type "
					+ statementDefType);
		}

		this.statementDefType = statementDefType;

		nonTerminalName = null;
		terminalString = null;
		terminalCharValue = 0;
		setOfTerminal = null;
		firstTerminalValue = 0;
		lastTerminalValue = 0;
		terminalSet = null;
	}

	/**
	 * constructs an empty statement
	 * 
	 */
	public StatementDef() {
		// operandList stays null, so setNonTerminalDefinedName and accept do not descend into an
		// empty statement.
		statementDefType = EnumStatementDefType.EMPTY;

		nonTerminalName = null;
		terminalString = null;
		terminalCharValue = 0;
		setOfTerminal = null;
		firstTerminalValue = 0;
		lastTerminalValue = 0;
		terminalSet = null;
	}

	/**
	 * Constructs a statement definition with a non terminal identifier
	 * 
	 * @param identifier
	 *            the non terminal name
	 */
	public StatementDef(String identifier) {
		statementDefType = EnumStatementDefType.NON_TERMINAL;

		nonTerminalName = identifier;
		terminalString = null;
		terminalCharValue = 0;
		setOfTerminal = null;
		firstTerminalValue = 0;
		lastTerminalValue = 0;
		terminalSet = null;
	}

	/**
	 * Constructs a statement definition with a terminal string
	 * 
	 * @param stringChars
	 *            a not null List of Characters
	 */
	public StatementDef(List<Character> stringChars) {
		statementDefType = EnumStatementDefType.TERMINAL_STRING;

		// Characters are unboxed in list order; an empty list gives an empty terminal string.
		StringBuilder sb = new StringBuilder(stringChars.size());

		for (Character characterValue : stringChars) {
			sb.append((char) characterValue);
		}

		terminalString = sb.toString();
		nonTerminalName = null;
		terminalCharValue = 0;
		setOfTerminal = null;
		firstTerminalValue = 0;
		lastTerminalValue = 0;
		terminalSet = null;
	}

	/**
	 * Constructs a statement definition with a terminal character
	 * 
	 * @param terminalChar
	 */
	public StatementDef(char terminalChar) {
		statementDefType = EnumStatementDefType.TERMINAL_CHAR;

		this.terminalCharValue = terminalChar;
		nonTerminalName = null;
		terminalString = null;
		setOfTerminal = null;
		firstTerminalValue = 0;
		lastTerminalValue = 0;
		terminalSet = null;
	}

	/**
	 * Constructs a set of terminals from a terminal list and a terminal element
	 * 
	 * @param list
	 *            a terminal or a set of terminals
	 * @param elt
	 *            the terminal to add
	 */
	public StatementDef(StatementDef list, StatementDef elt) {
		statementDefType = EnumStatementDefType.TERMINAL_SET_OF_TERMINAL;

		EnumStatementDefType eltType = elt.getStatementDefType();

		// The element must be a char, a range or a char set; any other kind fails with "bad type"
		// for the element.
		switch (eltType) {
		case TERMINAL_CHAR:
		case TERMINAL_CHAR_RANGE:
		case TERMINAL_CHAR_SET:
			if (!elt.isTerminal()) {
				throw new IllegalArgumentException(elt + " is not a terminal");
			}
			if (!list.isTerminal()) {
				throw new IllegalArgumentException(list + " is not a terminal");
			}

			setOfTerminal = new LinkedList<StatementDef>();

			EnumStatementDefType listType = list.getStatementDefType();

			// A plain terminal list becomes the first child, whereas an existing set of terminals
			// is flattened. For example [a-c] plus 'x' gives two children, and adding 'y' to that
			// result gives three.
			switch (listType) {
			case TERMINAL_CHAR:
			case TERMINAL_CHAR_RANGE:
			case TERMINAL_CHAR_SET:
				setOfTerminal.add(list);
				list.fatherStatementDef = this;
				setOfTerminal.add(elt);
				elt.fatherStatementDef = this;
				break;
			case TERMINAL_SET_OF_TERMINAL:
				List<StatementDef> listSetOfTerminal = list.getSetOfTerminal();

				setOfTerminal.addAll(listSetOfTerminal);

				for (StatementDef son : listSetOfTerminal) {
					son.fatherStatementDef = this;
				}
				setOfTerminal.add(elt);
				elt.fatherStatementDef = this;
				break;
			default:
				throw new IllegalArgumentException("bad type " + listType
						+ " for list");
			}
			break;
		default:
			throw new IllegalArgumentException("bad type " + eltType
					+ " for element");
		}

		nonTerminalName = null;
		terminalString = null;
		terminalCharValue = 0;
		firstTerminalValue = 0;
		lastTerminalValue = 0;
		terminalSet = null;
	}

	/**
	 * No check is made that first is not above last.
	 */
	public StatementDef(char first, char last) {
		statementDefType = EnumStatementDefType.TERMINAL_CHAR_RANGE;

		firstTerminalValue = first;
		lastTerminalValue = last;

		nonTerminalName = null;
		terminalString = null;
		terminalCharValue = 0;
		setOfTerminal = null;
		terminalSet = null;
	}

	public StatementDef(StatementDef list, char terminalValue) {
		statementDefType = EnumStatementDefType.TERMINAL_CHAR_SET;

		// For example a list holding 'a' followed by terminalValue 'c' yields the set {97, 99};
		// adding 'a' again leaves it unchanged.
		terminalSet = new TreeSet<Integer>();

		EnumStatementDefType listType = list.getStatementDefType();
		switch (listType) {
		case TERMINAL_CHAR:
			terminalSet.add(Integer
					.valueOf(list.getTerminalCharValue()));
			break;
		case TERMINAL_CHAR_SET:
			terminalSet.addAll(list.getTerminalSet());
			break;
		default:
			throw new IllegalArgumentException("bad type " + listType
					+ " for list");
		}
		terminalSet.add(Integer.valueOf(terminalValue));
		// The list node gets this as its father but is kept in no child list, so accept never
		// visits it from here.
		list.fatherStatementDef = this;

		nonTerminalName = null;
		terminalString = null;
		terminalCharValue = 0;
		setOfTerminal = null;
		firstTerminalValue = 0;
		lastTerminalValue = 0;
	}

	public StatementDef(StatementDef statementDef, String nonTerminalDefinedName) {
		// Copies the kind data and shares, rather than copies, the operand list, set of terminals
		// and terminal set with the source. The match class name, token and stringTokenSon are not
		// carried over, so token starts false and stringTokenSon starts null.
		statementDefType = statementDef.statementDefType;
		// Assigned directly, so children are not renamed here; a later setNonTerminalDefinedName
		// with the same name does nothing, and with a different name it throws.
		this.nonTerminalDefinedName = nonTerminalDefinedName;

		this.terminalSet = statementDef.terminalSet;
		this.nonTerminalName = statementDef.nonTerminalName;
		this.terminalString = statementDef.terminalString;
		this.terminalCharValue = statementDef.terminalCharValue;
		this.operandList = statementDef.operandList;
		this.setOfTerminal = statementDef.setOfTerminal;
		this.firstTerminalValue = statementDef.firstTerminalValue;
		this.lastTerminalValue = statementDef.lastTerminalValue;
		this.whiteSpaceNonTerminalName = statementDef.whiteSpaceNonTerminalName;
		this.tokenSon = statementDef.tokenSon;
		this.fatherStatementDef = statementDef.fatherStatementDef;
		
		// The shared children now point at the copy, so the source node's children no longer point
		// back to it.
		if(operandList != null){
			for(StatementDef son:operandList){
				son.fatherStatementDef = this;
			}
		}
		if(setOfTerminal != null){
			for(StatementDef son:setOfTerminal){
				son.fatherStatementDef = this;
			}
		}
	}

	/**
	 * Turns the node into a CONCAT with no operands. The old kind's final fields remain, but their
	 * getters now throw because the type has changed.
	 */
	public void changeToConcat() {
		if(fatherStatementDef != null){
			if(fatherStatementDef.isTerminal()){
				throw new IllegalStateException("father is terminal");
			}
		}
		statementDefType = EnumStatementDefType.CONCAT;
		operandList = new LinkedList<StatementDef>();
	}
	
	/**
	 * Same as changeToConcat(), but the new concatenation starts with the given son as its only
	 * operand, re-parented to this node.
	 */
	public void changeToConcat(StatementDef sonStatementDef) {
		if(fatherStatementDef != null){
			if(fatherStatementDef.isTerminal()){
				throw new IllegalStateException("father is terminal");
			}
		}
		statementDefType = EnumStatementDefType.CONCAT;
		operandList = new LinkedList<StatementDef>();
		operandList.add(sonStatementDef);
		sonStatementDef.fatherStatementDef = this;
	}

	/**
	 * Returns the statement type
	 * 
	 * @return the statement type
	 */
	public EnumStatementDefType getStatementDefType() {
		return statementDefType;
	}

	/**
	 * Write-once rule. A null value before the first set is ignored, and the first non-null value
	 * is stored. Repeating that value is accepted, but a different value or null afterwards throws
	 * IllegalStateException.
	 */
	public void setMatchClassName(String matchClassName) {
		if(this.matchClassName == null){
			if(matchClassName != null){
				this.matchClassName = matchClassName;
				// The exception is created only to record who set the value first; it is never
				// thrown here.
				matchClassNameSetterTrace = new Exception("previous caller trace");
			}
		}
		else{
			if(matchClassName == null){
				if(this.matchClassName != null){
					redefineException(matchClassName);
				}
			}
			else if(!matchClassName.equals(this.matchClassName)){
				redefineException(matchClassName);
			}
		}
	}

	private void redefineException(String matchClassName) {
		throw new IllegalStateException("for this statement definition "
				+ statementDefType + ", match class name already setted to " + this.matchClassName
				+ " can not set to " + matchClassName, matchClassNameSetterTrace);
	}

	public String getMatchClassName() {
		return matchClassName;
	}

	public void setNonTerminalDefinedName(String nonTerminalDefinedName) {
		if(nonTerminalDefinedName == null){
			throw new IllegalArgumentException("non terminal defined name must have a value");
		}
		if(this.nonTerminalDefinedName == null){
			// Stored before the children are named, so a failure in a child leaves this node
			// already named.
			this.nonTerminalDefinedName = nonTerminalDefinedName;
			
			int index = 0;
			
			// Children receive the name plus their index. For example "expr" on a three-operand
			// concatenation gives "expr_0", "expr_1", "expr_2", and a set of terminals at index 1
			// gives its own children "expr_1_0", "expr_1_1" and so on.
			switch(statementDefType){
			case ALTERNATIVE:
			case CONCAT:
				for(StatementDef statementDef:operandList){
					statementDef.setNonTerminalDefinedName(nonTerminalDefinedName + '_' + index);
					index ++;
				}
				break;
			case TERMINAL_SET_OF_TERMINAL:
				for(StatementDef statementDef:setOfTerminal){
					statementDef.setNonTerminalDefinedName(nonTerminalDefinedName + '_' + index);
					index ++;
				}
				break;
			default:
				break;
			}
		}
		else if(!this.nonTerminalDefinedName.equals(nonTerminalDefinedName)){
			throw new IllegalStateException("this non terminal defined already set to "
					+ this.nonTerminalDefinedName + ", can not be set to "
					+ nonTerminalDefinedName);
		}
	}
	
	public String getNonTerminalDefinedName(){
		return nonTerminalDefinedName;
	}

	/**
	 * @return the token
	 */
	public boolean isToken() {
		return token;
	}

	public void setTokenSon(boolean tokenSon) throws GeneratorException {
		// The first call stores the value; repeating the same value is accepted, while the
		// opposite value throws GeneratorException.
		if (this.tokenSon != null && this.tokenSon.booleanValue() != tokenSon) {
			throw new GeneratorException("token son state can not change to " + this.tokenSon + " to " + tokenSon + " for " + nonTerminalDefinedName);
		}
		this.tokenSon = Boolean.valueOf(tokenSon);
	}

	/**
	 * The string token son state is written once, as the token son state.
	 */
	public void setStringTokenSon(boolean stringTokenSon) throws GeneratorException {
		if (this.stringTokenSon != null && this.stringTokenSon.booleanValue() != stringTokenSon) {
			throw new GeneratorException("string token son state can not change to " + this.stringTokenSon + " to " + stringTokenSon + " for " + nonTerminalDefinedName);
		}
		this.stringTokenSon = Boolean.valueOf(stringTokenSon);
	}

	/**
	 * @return true for a terminal string, which the lexer recognizes as a string token
	 */
	public boolean isStringToken() {
		return EnumStatementDefType.TERMINAL_STRING.equals(statementDefType);
	}

	/**
	 * @return the tokenSon
	 * @throws GeneratorException
	 */
	public boolean isTokenSon() throws GeneratorException {
		// Callers must run setTokenSon before reading this, or a GeneratorException reports the
		// unset node by its defined name.
		if (tokenSon == null) {
			throw new GeneratorException(
					"token son state must be set for "
							+ nonTerminalDefinedName);
		}
		return tokenSon;
	}

	public boolean isTerminal() {
		return statementDefType.isTerminal();
	}

	public boolean isNonTerminalDefType() {
		return statementDefType.isNonTerminalDef();
	}

	public boolean isEmptyDefType() {
		return statementDefType.isEmptyDef();
	}

	/**
	 * One-way flag: no method shown sets token back to false.
	 */
	public void setIsToken() {
		token = true;
	}

	/**
	 * @return the whiteSpaceNonTerminalName
	 */
	public String getWhiteSpaceNonTerminalName() {
		return whiteSpaceNonTerminalName;
	}

	/**
	 * @param whiteSpaceNonTerminalName
	 *            the whiteSpaceNonTerminalName to set
	 */
	public void setWhiteSpaceNonTerminalName(String whiteSpaceNonTerminalName) {
		this.whiteSpaceNonTerminalName = whiteSpaceNonTerminalName;
	}

	public String getNonTerminalName() {
		// Each typed getter below throws UnsupportedOperationException unless the node currently
		// has the matching kind.
		if (!EnumStatementDefType.NON_TERMINAL.equals(statementDefType)) {
			throw new UnsupportedOperationException("this is not a terminal");
		}
		return nonTerminalName;
	}

	public String getTerminalString() {
		if (!EnumStatementDefType.TERMINAL_STRING.equals(statementDefType)) {
			throw new UnsupportedOperationException(
					"this is not a terminal string");
		}
		return terminalString;
	}

	public char getTerminalCharValue() {
		if (!EnumStatementDefType.TERMINAL_CHAR.equals(statementDefType)) {
			throw new UnsupportedOperationException(
					"this is not a terminal string");
		}
		return terminalCharValue;
	}

	public List<StatementDef> getSetOfTerminal() {
		if (!EnumStatementDefType.TERMINAL_SET_OF_TERMINAL
				.equals(statementDefType)) {
			throw new UnsupportedOperationException(
					"this is not a terminal set of terminal");
		}
		return setOfTerminal;
	}

	public char getFirstTerminalValue() {
		if (!EnumStatementDefType.TERMINAL_CHAR_RANGE
				.equals(statementDefType)) {
			throw new UnsupportedOperationException(
					"this is not a terminal range");
		}
		return firstTerminalValue;
	}

	public char getLastTerminalValue() {
		if (!EnumStatementDefType.TERMINAL_CHAR_RANGE
				.equals(statementDefType)) {
			throw new UnsupportedOperationException(
					"this is not a terminal range");
		}
		return lastTerminalValue;
	}

	public Set<Integer> getTerminalSet() {
		if (!EnumStatementDefType.TERMINAL_CHAR_SET.equals(statementDefType)) {
			throw new UnsupportedOperationException("this is not a terminal set");
		}
		return terminalSet;
	}

	public List<StatementDef> getOperandList() {
		if (!EnumStatementDefType.CONCAT.equals(statementDefType)
				&& !EnumStatementDefType.ALTERNATIVE.equals(statementDefType)) {
			throw new UnsupportedOperationException(
					"this is not a concat or alternative");
		}
		// The live list is returned, so changes made through it alter this node and any copy
		// sharing the list.
		return operandList;
	}

	public StatementDef getFatherStatementDef() {
		return fatherStatementDef;
	}

	@Override
	public void accept(IGrammarDefVisitor visitor)
			throws GrammarDefNodeVisitException {
		// A false result from beginVisit skips both the children and endVisit. Otherwise children
		// are visited in list order before endVisit.
		if(visitor.beginVisit(this)){
			switch (statementDefType) {
			
			case ALTERNATIVE:
			case CONCAT:
				for(StatementDef statementDef:operandList){
					statementDef.accept(visitor);
				}
				break;
			case TERMINAL_SET_OF_TERMINAL:
				for(StatementDef statementDef:setOfTerminal){
					statementDef.accept(visitor);
				}
				break;
			default:
				break;
			}
			
			visitor.endVisit(this);
		}
	}

	@Override
	public String toString() {
		// Prints the type, match class name and defined name, followed by data for the current
		// kind.
		StringBuilder sb = new StringBuilder();

		sb.append("StatementDef ");
		sb.append(statementDefType);

		sb.append(", match mgr: ");
		sb.append(matchClassName);
		sb.append(", nt defined: ");
		sb.append(nonTerminalDefinedName);
		
		switch (statementDefType) {

		case NON_TERMINAL:
			sb.append(", non terminal identifier: ");
			sb.append(nonTerminalName);
			break;
		case TERMINAL_STRING:
			sb.append(", terminal string: ");
			sb.append('"');
			sb.append(terminalString);
			sb.append('"');
			break;
		case TERMINAL_CHAR:
			sb.append(", terminal character: ");
			// Printable ASCII 32 to 126 is shown quoted and anything else in hex, so 'a' prints as
			// 'a' and a tab (code 9) prints as 0X9.
			if (terminalCharValue >= 32 && terminalCharValue < 127) {
				sb.append('\'');
				sb.append(terminalCharValue);
				sb.append('\'');
			} else {
				sb.append("0X");
				sb.append(Integer.toHexString(terminalCharValue));
			}
			break;
		case TERMINAL_CHAR_RANGE:
			sb.append(", terminal character range: ");
			if (firstTerminalValue >= 32 && firstTerminalValue < 127) {
				sb.append('\'');
				sb.append(firstTerminalValue);
				sb.append('\'');
			} else {
				sb.append("0X");
				sb.append(Integer.toHexString(firstTerminalValue));
			}
			sb.append(" - ");
			if (lastTerminalValue >= 32 && lastTerminalValue < 127) {
				sb.append('\'');
				sb.append(lastTerminalValue);
				sb.append('\'');
			} else {
				sb.append("0X");
				sb.append(Integer.toHexString(lastTerminalValue));
			}

			break;
		case TERMINAL_CHAR_SET:
			sb.append(", terminal character set:");

			// The TreeSet yields the codes in ascending order, so the printed set is sorted.
			for (int characterElt : terminalSet) {
				if (characterElt >= 32 && characterElt < 127) {
					sb.append(" '");
					sb.append((char) characterElt);
					sb.append('\'');
				} 
				else {
					sb.append(" 0X");
					sb.append(Integer.toHexString(characterElt));
				}
			}
			break;
		default:
			break;
		}
		
		return sb.toString();
	}
}
