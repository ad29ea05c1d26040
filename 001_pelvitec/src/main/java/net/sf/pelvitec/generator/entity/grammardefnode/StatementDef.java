package net.sf.pelvitec.generator.entity.grammardefnode;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.sf.pelvitec.generator.service.GrammarDefNodeVisitException;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;

/**
 *
 * grammar definition statement definition
 *
 */
public class StatementDef implements IGrammarDefNode {

  /**
   * statement definition type
   */
  private EnumStatementDefType statementDefType;

  /**
   * match class name for match instance instantiation
   */
  private String matchClassName;

  /**
   * the name of the non terminal defined from this statement definition
   */
  private String nonTerminalDefinedName;

  /**
   * whether this non terminal is token
   */
  private boolean token = false;

  /**
   * non terminal name (if a non terminal)
   */
  private final String nonTerminalName;

  /**
   * terminal string value (if a terminal string)
   */
  private final String terminalString;

  /**
   * terminal char value (if a terminal character)
   */
  private final char terminalCharValue;

  /**
   * set of terminal, used only if statementDefType is
   * terminal set of terminal.
   */
  private final List<StatementDef> setOfTerminal;

  /**
   * first terminal value, used only in terminal
   * character range.
   */
  private final char firstTerminalValue;

  /**
   * last terminal value, used only in terminal
   * character range.
   */
  private final char lastTerminalValue;

  /**
   * char terminal set, used only in terminal
   * character set.
   */
  private final Set<Integer> terminalSet;

  /**
   * operandList for concat or alternative
   */
  private List<StatementDef> operandList;

  /**
   * Name of the non terminal used for white space with this statement definition. It is set and
   * read only through the accessors below.
   */
  private String whiteSpaceNonTerminalName;

  /**
   * trace of the first match class name setting
   */
  private Exception matchClassNameSetterTrace;

  /**
   * trace of the last non terminal defined name setting
   */
private transient Exception nonTerminalDefinedSetterTrace;

  /**
   * statement definition for empty string.
   */
  public StatementDef() {

    // Every final field not used by a type is set to null or zero so each constructor assigns all
    // of them exactly once, as Java requires for final fields.
    statementDefType = EnumStatementDefType.EMPTY;
    nonTerminalName = null;
    terminalString = null;
    terminalCharValue = (char) 0;
    setOfTerminal = null;
    firstTerminalValue = (char) 0;
    lastTerminalValue = (char) 0;
    terminalSet = null;
  }

  /**
   * Construct a non terminal statement definition
   * @param identifier non terminal name.
   */
  public StatementDef(String identifier) {

    statementDefType = EnumStatementDefType.NON_TERMINAL;
    nonTerminalName = identifier;
    terminalString = null;
    terminalCharValue = (char) 0;
    setOfTerminal = null;
    firstTerminalValue = (char) 0;
    lastTerminalValue = (char) 0;
    terminalSet = null;
  }

  /**
   * Construct a terminal string statement definition.
   * @param charList terminal character list.
   */
  public StatementDef(List<Character> charList) {

    statementDefType = EnumStatementDefType.TERMINAL_STRING;
    // The builder is sized to the list length because each character adds exactly one char. An
    // empty list gives an empty terminal string.
    final StringBuilder stringBuilder = new StringBuilder(charList.size());
    for (final char characterValue : charList) {
      stringBuilder.append(characterValue);
    }

    terminalString = stringBuilder.toString();
    nonTerminalName = null;
    terminalCharValue = (char) 0;
    setOfTerminal = null;
    firstTerminalValue = (char) 0;
    lastTerminalValue = (char) 0;
    terminalSet = null;
  }

  /**
   * Construct a terminal character statement definition.
   * @param terminalValue terminal character value.
   */
  public StatementDef(char terminalValue) {

    statementDefType = EnumStatementDefType.TERMINAL_CHAR;
    terminalCharValue = terminalValue;
    nonTerminalName = null;
    terminalString = null;
    setOfTerminal = null;
    firstTerminalValue = (char) 0;
    lastTerminalValue = (char) 0;
    terminalSet = null;
  }

  /**
   * Construct of terminal of terminal.
   * @param list this is a list of statement.
   * @param elt this should be a set of terminal.
   */
  public StatementDef(StatementDef list, StatementDef elt) {

    statementDefType = EnumStatementDefType.TERMINAL_SET_OF_TERMINAL;

    // The element must be a single character, a range or a character set. A string, non terminal
    // or nested set of terminal is rejected before any list is built.
    EnumStatementDefType eltType = elt.getStatementDefType();
    switch (eltType) {
      case TERMINAL_CHAR:
      case TERMINAL_CHAR_RANGE:
      case TERMINAL_CHAR_SET: {
        break;
      } // end case
      default: {
        throw new IllegalArgumentException("bad type " + eltType +
                " for element");
      } // end default
    } // end switch

    setOfTerminal = new LinkedList<StatementDef>();

    EnumStatementDefType listType = list.getStatementDefType();
    switch (listType) {
      // An existing set of terminal is flattened, so adding elements one by one keeps a single
      // flat list. For example, with x, y and z as single character elements, (x, y) followed by z
      // gives the list x, y, z.
      case TERMINAL_SET_OF_TERMINAL: {
        setOfTerminal.addAll(list.getSetOfTerminal());
        setOfTerminal.add(elt);
        break;
      } // end case
      case TERMINAL_CHAR:
      case TERMINAL_CHAR_RANGE:
      case TERMINAL_CHAR_SET: {
        setOfTerminal.add(list);
        setOfTerminal.add(elt);
        break;
      } // end case
      default: {
        throw new IllegalArgumentException("bad type " + listType +
                " for list");
      } // end default
    } // end switch

    nonTerminalName = null;
    terminalString = null;
    terminalCharValue = (char) 0;
    firstTerminalValue = (char) 0;
    lastTerminalValue = (char) 0;
    terminalSet = null;
  }

  /**
   * terminal character range statement.
   * @param first first character value in the range.
   * @param last last character value in the range.
   */
  public StatementDef(char first, char last) {

    // The range bounds are stored as given, with no check that first is not after last.
    statementDefType = EnumStatementDefType.TERMINAL_CHAR_RANGE;
    firstTerminalValue = first;
    lastTerminalValue = last;
    nonTerminalName = null;
    terminalString = null;
    terminalCharValue = (char) 0;
    setOfTerminal = null;
    terminalSet = null;
  }

  /**
   * this statement definition is a terminal character set
   * in the form of char / char.
   * @param list terminal character list.
   * @param terminalValue terminal character value.
   */
  public StatementDef(StatementDef list, char terminalValue) {

    statementDefType = EnumStatementDefType.TERMINAL_CHAR_SET;

    terminalSet = new TreeSet<Integer>();

    // Only a character or an existing character set can be extended. Values are stored as Integer
    // in a TreeSet, so duplicates collapse and iteration is in ascending code order. For example,
    // 'c' followed by 'a' and then 'c' gives the set {97, 99}.
    EnumStatementDefType listType = list.getStatementDefType();
    switch (listType) {
      case TERMINAL_CHAR_SET: {
        terminalSet.addAll(list.getTerminalSet());
        break;
      } // end case
      case TERMINAL_CHAR: {
        terminalSet.add((int) (list.getTerminalCharValue()));
        break;
      } // end case
      default: {
        throw new IllegalArgumentException("bad type " + listType +
                " for list");
      } // end default
    } // end switch

    // The new character is added after the existing members, and adding one already present leaves
    // the set unchanged.
    terminalSet.add((int) terminalValue);

    nonTerminalName = null;
    terminalString = null;
    terminalCharValue = (char) 0;
    setOfTerminal = null;
    firstTerminalValue = (char) 0;
    lastTerminalValue = (char) 0;
  }

  /**
   * this is a duplicata with non terminal defined name.
   * @param statementDef based statement definition.
   * @param nonTerminalDefinedName non terminal defined name.
   */
  public StatementDef(StatementDef statementDef, String nonTerminalDefinedName) {
    // The copy shares terminalSet, setOfTerminal and operandList with the source instead of
    // duplicating them, so a change to one of these collections is seen by both statement
    // definitions.
    this.nonTerminalDefinedName = nonTerminalDefinedName;

    statementDefType = statementDef.statementDefType;
    terminalSet = statementDef.terminalSet;
    nonTerminalName = statementDef.nonTerminalName;
    terminalString = statementDef.terminalString;
    terminalCharValue = statementDef.terminalCharValue;
    setOfTerminal = statementDef.setOfTerminal;
    firstTerminalValue = statementDef.firstTerminalValue;
    lastTerminalValue = statementDef.lastTerminalValue;
    operandList = statementDef.operandList;
  }

  /**
   * Construct a concat or alternative statement definition,
   * flattening operands of the same type.
   * @param left left operand.
   * @param right right operand.
   * @param statementDefType concat or alternative.
   */
  public StatementDef(StatementDef left, StatementDef right,
          EnumStatementDefType statementDefType) {
    operandList = new LinkedList<StatementDef>();

    switch (statementDefType) {
      case ALTERNATIVE: {
        // Operands of the same kind are flattened, so combining (a | b) with c gives one
        // alternative with the three operands a, b and c instead of a nested pair. A concat
        // operand inside an alternative, or the reverse, is kept as a single nested operand
        // because mixing them would change the grammar meaning.
        if (EnumStatementDefType.ALTERNATIVE.equals(
                left.getStatementDefType())) {
          // Only the operands are copied, so match class name, token flag and defined name set on
          // a flattened operand are not carried into the new statement.
          operandList.addAll(left.getOperandList());
        }
        else {
          operandList.add(left);
        }

        if (EnumStatementDefType.ALTERNATIVE.equals(
                right.getStatementDefType())) {
          operandList.addAll(right.getOperandList());
        }
        else {
          operandList.add(right);
        }
        break;
      } // end case
      case CONCAT: {
        if (EnumStatementDefType.CONCAT.equals(
                left.getStatementDefType())) {
          operandList.addAll(left.getOperandList());
        }
        else {
          operandList.add(left);
        }

        if (EnumStatementDefType.CONCAT.equals(
                right.getStatementDefType())) {
          operandList.addAll(right.getOperandList());
        }
        else {
          operandList.add(right);
        }
        break;
      } // end case
      default: {
        throw new IllegalArgumentException("bad statement type " +
                statementDefType);
      } // end default
    } // end switch

    // The type is assigned after the switch so that an unsupported type throws before this object
    // gets a type.
    this.statementDefType = statementDefType;
    nonTerminalName = null;
    terminalString = null;
    terminalCharValue = (char) 0;
    setOfTerminal = null;
    firstTerminalValue = (char) 0;
    lastTerminalValue = (char) 0;
    terminalSet = null;
  }

  /**
   * change this statement definition to a concat with a single operand.
   * @param statementDef the single operand.
   */
  public void changeToConcat(StatementDef statementDef) {

    // Only the type and operand list change. The other fields keep what the earlier constructor
    // gave them, and getters for the previous type then throw because they check the current type.
    statementDefType = EnumStatementDefType.CONCAT;
    operandList = new LinkedList<StatementDef>();
    operandList.add(statementDef);
  }

  public EnumStatementDefType getStatementDefType() {
    return statementDefType;
  }

  /**
   * set match class name for match instance
   * instantiation (terminal).
   * @param matchClassName the instance matching
   * of character to the application required
   * content (for white space).
   */
  public void setMatchClassName(String matchClassName) {

    // The first non null value wins and later calls may only repeat it. Passing null after a value
    // is set is silently ignored, and passing null first leaves the name unset, so a later value
    // can still be taken.
    if (this.matchClassName == null) {
      this.matchClassName = matchClassName;
      // The trace records where the accepted value was set and is attached as the cause when a
      // conflicting value is rejected.
      matchClassNameSetterTrace=new Exception("who setted");
    }
    else if (matchClassName != null) {
      if (matchClassName.equals(this.matchClassName) == false) {
        throw new IllegalStateException(
          "for this statement definition " +
          statementDefType +
          ", match class name already setted to " +
          this.matchClassName + " can not set to " +
          matchClassName,matchClassNameSetterTrace);
      }
    } // end if

  }

  /**
   * get match class name for match instance
   * instantiation (terminal). See setter
   * for more explanation.
   * @return match class name.
   */
  public String getMatchClassName() {
    return matchClassName;
  }

  /**
   * change/set the non terminal defined name on all statement definition part.
   * @param nonTerminalDefinedName non terminal defined name.
   */
  public void setNonTerminalDefinedName(String nonTerminalDefinedName) {
    if (nonTerminalDefinedName == null) {
      throw new IllegalArgumentException(
              "non terminal defined name must have a value");
    }

    // Setting the same name again is accepted and still walks the whole tree, so re-applying a
    // name on an already named tree is harmless as long as the children were named the same way.
    if (this.nonTerminalDefinedName != null) {
      if (this.nonTerminalDefinedName.equals(nonTerminalDefinedName) == false) {
        throw new IllegalStateException("this non terminal defined " +
                "already set to " + this.nonTerminalDefinedName +
                ", can not be set to " + nonTerminalDefinedName,nonTerminalDefinedSetterTrace);
      }
    }
    // A new trace is captured on every successful call, so a later conflicting name reports where
    // the most recent accepted setting came from, not the first.
    nonTerminalDefinedSetterTrace=new Exception("setter trace");
    this.nonTerminalDefinedName = nonTerminalDefinedName;

    // Children are named after their parent with an index suffix, for example a concat named
    // "expr" with three operands names them "expr_0", "expr_1" and "expr_2", and a nested
    // alternative inside "expr_1" gives "expr_1_0" and so on. The index follows list order, so
    // reordering operands changes the derived names.
    int index = 0;
    switch (statementDefType) {
      case ALTERNATIVE:
      case CONCAT: {
        // A child already named differently makes the recursive call throw, and the parent keeps
        // its new name, so the tree can be left partly renamed.
        for (StatementDef statementDef : operandList) {
          statementDef.setNonTerminalDefinedName(
                  nonTerminalDefinedName + '_' + index);
          ++index;
        }
        break;
      } // end case
      case TERMINAL_SET_OF_TERMINAL: {
        for (StatementDef statementDef : setOfTerminal) {
          statementDef.setNonTerminalDefinedName(
                  nonTerminalDefinedName + '_' + index);

          ++index;
        }
        break;
      } // end case
    } // end switch

  }

  /**
   * get non terminal name defined assign to this
   * statement definition.
   * @return non terminal defined name.
   */
  public String getNonTerminalDefinedName() {

    return nonTerminalDefinedName;
  }

  /**
   * is this non terminal is a token.
   * @return true if this is a token or false.
   */
  public boolean isToken() {
    return token;
  }

  /**
   * the statement definition is a terminal.
   * @return the statement definition is a
   * terminal.
   */
  public boolean isTerminal() {
    return statementDefType.isTerminal();
  }

  /**
   * set token
   */
  public void setToken(boolean token) {
    this.token = token;
  }

  /**
   * @return the whiteSpaceNonTerminalName
   */
  public String getWhiteSpaceNonTerminalName() {
    return whiteSpaceNonTerminalName;
  }

  /**
   * @param whiteSpaceNonTerminalName the whiteSpaceNonTerminalName to set
   */
  public void setWhiteSpaceNonTerminalName(String whiteSpaceNonTerminalName) {
    this.whiteSpaceNonTerminalName = whiteSpaceNonTerminalName;
  }

  /**
   * get the non terminal associated with
   * this statement definition.
   * @return statement definition non terminal.
   */
  public String getNonTerminalName() {

    // Each getter checks the current type so that a field which is meaningless for this kind of
    // statement is never read as if it held a value. Such fields are null or zero.
    if (EnumStatementDefType.NON_TERMINAL.equals(statementDefType) == false) {
      throw new UnsupportedOperationException("this is not a terminal");
    }

    return nonTerminalName;
  }

  /**
   * get the terminal string associated with
   * this statement definition.
   * @return terminal string.
   */
  public String getTerminalString() {
    if (EnumStatementDefType.TERMINAL_STRING.equals(statementDefType) == false) {
      throw new UnsupportedOperationException("this is not a terminal string");
    }
    return terminalString;
  }

  /**
   * get terminal character value.
   * @return terminal character value.
   */
  public char getTerminalCharValue() {
    if (EnumStatementDefType.TERMINAL_CHAR.equals(statementDefType)
            == false) {
      throw new UnsupportedOperationException("this is not a terminal string");
    }
    return terminalCharValue;
  }

  /**
   * get set of terminal (this is a list of statement definition).
   * @return set of terminal.
   */
  public List<StatementDef> getSetOfTerminal() {
    if (EnumStatementDefType.TERMINAL_SET_OF_TERMINAL.equals(
            statementDefType) == false) {
      throw new UnsupportedOperationException(
              "this is not a terminal set of terminal");
    }
    return setOfTerminal;
  }

  /**
   * get first terminal value from the '-' value.
   * @return first terminal value from the '-' value.
   */
  public char getFirstTerminalValue() {
    if (EnumStatementDefType.TERMINAL_CHAR_RANGE.equals(statementDefType)
            == false) {
      throw new UnsupportedOperationException("this is not a terminal range");
    }
    return firstTerminalValue;
  }

  /**
   * get last terminal value aver the '-' value.
   * @return last terminal value aver the '-' value.
   */
  public char getLastTerminalValue() {
    if (EnumStatementDefType.TERMINAL_CHAR_RANGE.equals(statementDefType)
            == false) {
      throw new UnsupportedOperationException("this is not a terminal range");
    }
    return lastTerminalValue;
  }

  /**
   * @return the terminalSet
   */
  public Set<Integer> getTerminalSet() {
    if (EnumStatementDefType.TERMINAL_CHAR_SET.equals(statementDefType)
            == false) {
      throw new UnsupportedOperationException("this is not a terminal set");
    }
    return terminalSet;
  }

  /**
   * This statement definition is a concatenation or an alternative.
   * @return Returns the operandList.
   */
  public List<StatementDef> getOperandList() {
    if (EnumStatementDefType.CONCAT.equals(statementDefType) == false &&
            EnumStatementDefType.ALTERNATIVE.equals(statementDefType)
            == false) {
      throw new UnsupportedOperationException(
              "this is not a concat or aleternative");
    }
    return operandList;
  }

  /**
   * accept a grammar definition visitor.
   * @param visitor grammar definition visitor.
   * @throws GrammarDefNodeVisitException
   */
  @Override
  public void accept(IGrammarDefVisitor visitor)
          throws GrammarDefNodeVisitException {

    // Children are visited only when beginVisit returns true, and endVisit is called only in that
    // case, so a visitor that declines a node skips both its subtree and its end event. Children
    // are visited in list order.
    if (visitor.beginVisit(this) == true) {
      switch (statementDefType) {
        case ALTERNATIVE:
        case CONCAT: {
          // Only concat, alternative and set of terminal have children. A character set or range
          // is a leaf here even though it stands for several characters.
          for (StatementDef statementDef : operandList) {
            statementDef.accept(visitor);
          }
          break;
        } // end case
        case TERMINAL_SET_OF_TERMINAL: {
          for (StatementDef statementDef : setOfTerminal) {
            statementDef.accept(visitor);
          }
          break;
        } // end case
      } // end switch

      visitor.endVisit(this);
    }
  }

  /**
   * convert grammar definition statement definition to a string.
   * @return instance string content.
   */
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("StatementDef ");
    stringBuilder.append(statementDefType);
    stringBuilder.append(", match mgr: ");
    stringBuilder.append(matchClassName);
    stringBuilder.append(", nt defined: ");
    stringBuilder.append(nonTerminalDefinedName);

    switch (statementDefType) {
      case NON_TERMINAL: {
        stringBuilder.append(", non terminal identifier: ");
        stringBuilder.append(nonTerminalName);
        break;
      } // end case
      case TERMINAL_STRING: {
        stringBuilder.append(", terminal string: \"");
        stringBuilder.append(terminalString);
        stringBuilder.append('"');
        break;
      } // end case
      case TERMINAL_CHAR: {
        stringBuilder.append(", terminal character: ");

        // Control characters and anything from 127 upward are printed in hexadecimal, so for
        // example a tab shows as 0X9 and 'A' shows as 'A'.
        if (terminalCharValue < ' ' || terminalCharValue >= 127) {
          stringBuilder.append("0X");
          stringBuilder.append(Integer.toHexString(terminalCharValue));
        }
        else {
          stringBuilder.append('\'');
          stringBuilder.append(terminalCharValue);
          stringBuilder.append('\'');
        }
        break;
      } // end case
      case TERMINAL_CHAR_RANGE: {
        stringBuilder.append(", terminal character range: ");
        if (firstTerminalValue < ' ' || firstTerminalValue >= 127) {
          stringBuilder.append("0X");
          stringBuilder.append(Integer.toHexString(firstTerminalValue));
        }
        else {
          stringBuilder.append('\'');
          stringBuilder.append(firstTerminalValue);
          stringBuilder.append('\'');
        }

        stringBuilder.append(" - ");

        if (lastTerminalValue < ' ' || lastTerminalValue >= 127) {
          stringBuilder.append("0X");
          stringBuilder.append(Integer.toHexString(lastTerminalValue));
        }
        else {
          stringBuilder.append('\'');
          stringBuilder.append(lastTerminalValue);
          stringBuilder.append('\'');
        }
        break;
      } // end case
      case TERMINAL_CHAR_SET: {
        stringBuilder.append(", terminal character set:");
        // Members print in ascending code order because the set is a TreeSet, each preceded by a
        // space.
        for (int characterElt : terminalSet) {
          if (characterElt < ' ' || characterElt >= 127) {
            stringBuilder.append(" 0X");
            stringBuilder.append(Integer.toHexString(characterElt));
          }
          else {
            stringBuilder.append(" '");
            stringBuilder.append((char) characterElt);
            stringBuilder.append('\'');
          }
        }
        break;
      } // end case
    } // end switch

    return stringBuilder.toString();
  }
}
