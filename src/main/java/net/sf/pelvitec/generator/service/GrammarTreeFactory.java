/*
 * Turns a grammar definition tree into a linked tree of grammar nodes rooted at the rule named
 * Start, and returns that tree with its non-terminal map. createGrammar runs three steps in a
 * fixed order. First a reference check requires Start to be unreferenced. Next a visit pairs each
 * statement definition with a new grammar node, in a map keyed by defined name. Last a linking
 * pass reads that map to fill in operands, terminal sets and string values, and inserts
 * white-space operands before terminal or token operands of concatenations and at the end of
 * Start. Both maps are per-call fields of the shared instance, so calls must not overlap.
 */
package net.sf.pelvitec.generator.service;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.sf.pelvitec.generator.entity.grammardefnode.EnumStatementDefType;
import net.sf.pelvitec.generator.entity.grammardefnode.IGrammarDefNode;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.kernelgenerator.entity.GrammarTreeFactoryData;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.GrammarNodeNull;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeString;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalSetOfTerminal;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.Pair;

import org.apache.log4j.Logger;

/**
 * builds the grammar node tree from a grammar definition, linking operands and
 * inserting white space operands.
 * 
 */
public final class GrammarTreeFactory {

  private static final Logger _log = Logger.getLogger(GrammarTreeFactory.class);

  /**
   * Name of the entry rule: it must be defined, must not be a token, must not be referenced by
   * other rules, and its concatenation gets a trailing white-space operand.
   */
  private static final String START_NON_TERMINAL = "Start";

  /**
   * A white-space name equal to this means the statement has no white-space rule.
   */
  private static final String EMPTY_STRING = "";

  private static final GrammarTreeFactory INSTANCE = new GrammarTreeFactory();

  public static GrammarTreeFactory getInstance() {
    return INSTANCE;
  }

  private GrammarTreeFactory() {

  }

  /**
   * Created anew by each createGrammar call; it is passed to the associer and to string terminals
   * as they are linked, and it is returned in the result.
   */
  private transient NonTerminalMap nonTerminalMap;

  /**
   * Keyed by defined non-terminal name, each entry pairs the definition with the grammar node
   * built for it; linking only looks nodes up here, so it must run after this map is built.
   */
  private transient Map<String, Pair<StatementDef, IGrammarNode>> statementDefAnGrammarNodeMap;

  public GrammarTreeFactoryData createGrammar(IGrammarDefNode rootData) throws GeneratorException {

    this.nonTerminalMap = new NonTerminalMap();

    statementDefTokenSonUpdate(rootData);

    this.computeStatementDefAnGrammarNodeMap(rootData);

    this.linkGrammarNode();

    // Start is read only after linking, so the returned root already has its operands set.
    Pair<StatementDef, IGrammarNode> pair = this.statementDefAnGrammarNodeMap.get(START_NON_TERMINAL);
    StatementDef statementDef = pair.getMemberA();
    if (statementDef.isToken()) {
      throw new GeneratorException("Start non terminal can not be a token");
    }

    IGrammarNode rootGrammarNode = pair.getMemberB();
    if (rootGrammarNode == null) {
      throw new GeneratorException("Start non terminal is not defined");
    }
    return new GrammarTreeFactoryData(this.nonTerminalMap, rootGrammarNode);
  }

  /**
   * The updater's not-referenced set must contain Start. Removing it checks that and leaves only
   * the other unused names, which produce a warning but do not stop generation.
   */
  private void statementDefTokenSonUpdate(IGrammarDefNode rootData) throws GeneratorException {
    StatementDefTokenSonUpdater statementDefTokenSonUpdater = new StatementDefTokenSonUpdater();
    statementDefTokenSonUpdater.update(rootData);
    Set<String> nonTerminalSet = statementDefTokenSonUpdater.getNotReferenced();
    if (!nonTerminalSet.remove(START_NON_TERMINAL)) {
      throw new GeneratorException("Start must not be referenced by other rules");
    }
    if (!nonTerminalSet.isEmpty()) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("not referenced non terminal:\n");

      for (String nonTerminalName : nonTerminalSet) {
        stringBuilder.append(nonTerminalName);
        stringBuilder.append('\n');
      }

      _log.warn(stringBuilder.toString());
    }
  }

  private void computeStatementDefAnGrammarNodeMap(IGrammarDefNode rootData)
      throws GeneratorException {
    StatementDefToGrammarNodeAssocier statementDefToGrammarNodeAssocier = new StatementDefToGrammarNodeAssocier(
      this.nonTerminalMap);

    try {
      rootData.accept(statementDefToGrammarNodeAssocier);
    } catch (GrammarDefNodeVisitException exception) {
      throw new GeneratorException(exception);
    }
    this.statementDefAnGrammarNodeMap = statementDefToGrammarNodeAssocier.getStatementDefAnGrammarNodeMap();

    // The dump is built only when debug logging is on; a failure while dumping is only logged and
    // does not stop the build.
    if (_log.isDebugEnabled()) {
      try {
        _log.debug("transformed grammar def\n" + GrammarDefNodeToTextFile.getInstance().generateToString(rootData));
      } catch (GrammarDefNodeVisitException exception) {
        _log.error("visiting transformed grammar def error", exception);
      }
    }

  }

  /**
   * Dispatches first on the grammar node type and then on the statement type, so the same node
   * type can be linked in different ways: a CONCAT node may come from a concatenation, a bare
   * reference to another non-terminal, or an empty rule. Nodes of type NULL or EMPTY are left as
   * they are, and any other type is rejected.
   */
  private void linkGrammarNode() throws GeneratorException {
    for (Pair<StatementDef, IGrammarNode> pair : this.statementDefAnGrammarNodeMap.values()) {
      StatementDef statementDef = pair.getMemberA();
      IGrammarNode grammarNode = pair.getMemberB();

      EnumStatementDefType statementDefType = statementDef.getStatementDefType();
      EnumNodeType nodeType = grammarNode.getGrammarNodeType();
      switch (nodeType) {
        case CHARACTER_TERMINAL:
          // A character terminal defined as a set of terminals needs a nonempty list whose members
          // are all terminals. Each member's node is looked up by name and collected in a TreeSet,
          // so the set follows the nodes' natural order and equal nodes appear once. Other
          // character terminals need no linking.
          if (EnumStatementDefType.TERMINAL_SET_OF_TERMINAL.equals(statementDefType)) {
            List<StatementDef> sonStatementDefList = statementDef.getSetOfTerminal();
            if (sonStatementDefList.isEmpty()) {
              throw new GeneratorException("statement def have not son statement def");
            }
            for (StatementDef sonStatementDef : sonStatementDefList) {
              if (!sonStatementDef.isTerminal()) {
                throw new GeneratorException("son of statement def for non terminal " + statementDef.getNonTerminalDefinedName() + " is not a terminal, but is " + sonStatementDef);
              }
            }

            Set<IGrammarNode> setOfTerminalNode = new TreeSet<IGrammarNode>();
            for (StatementDef sonStatementDef : sonStatementDefList) {
              String sonNonTerminalName = sonStatementDef.getNonTerminalDefinedName();
              IGrammarNode sonGrammarNode = this.statementDefAnGrammarNodeMap.get(sonNonTerminalName).getMemberB();
              setOfTerminalNode.add(sonGrammarNode);
            }
            GrammarNodeTerminalSetOfTerminal grammarNodeTerminalSetOfTerminal = (GrammarNodeTerminalSetOfTerminal) grammarNode;
            grammarNodeTerminalSetOfTerminal.setSetOfTerminalNode(setOfTerminalNode);
          }

          break;
        case STRING_TERMINAL:
          String stringValue = statementDef.getTerminalString();
          GrammarNodeString grammarNodeString = (GrammarNodeString) grammarNode;
          // The non-terminal map is passed along with the string value.
          grammarNodeString.setStringValue(stringValue, this.nonTerminalMap);
          break;
        case CONCAT:
          if (EnumStatementDefType.CONCAT.equals(statementDefType)) {
            this.linkGrammarNode(nodeType, statementDef, grammarNode);
          } else if (EnumStatementDefType.NON_TERMINAL.equals(statementDefType)) {
            String sonNonTerminalName = statementDef.getNonTerminalName();
            List<OperandGrammarNode> newOperandList = new LinkedList<OperandGrammarNode>();

            Pair<StatementDef, IGrammarNode> sonPair = this.statementDefAnGrammarNodeMap.get(sonNonTerminalName);
            IGrammarNode sonGrammarNode = sonPair.getMemberB();

            IGrammarNode whiteSpaceGrammarNode = getWhiteSpaceGrammarNode(statementDef);
            if (whiteSpaceGrammarNode != null) {
              if (sonGrammarNode.isTerminal() || sonGrammarNode.isToken()) {
                addToOperandList(newOperandList, whiteSpaceGrammarNode, true);
              }
            }
            addToOperandList(newOperandList, sonGrammarNode, false);

            if (whiteSpaceGrammarNode != null) {
              if (START_NON_TERMINAL.equals(grammarNode.getNonTerminalName())) {
                addToOperandList(newOperandList, whiteSpaceGrammarNode, true);
              }
            }

            grammarNode.setOperandList(newOperandList);

          } else if (EnumStatementDefType.EMPTY.equals(statementDefType)) {
            IGrammarNode whiteSpaceGrammarNode = getWhiteSpaceGrammarNode(statementDef);
            if (whiteSpaceGrammarNode != null) {
              List<OperandGrammarNode> newOperandList = new LinkedList<OperandGrammarNode>();
              addToOperandList(newOperandList, whiteSpaceGrammarNode, true);
              grammarNode.setOperandList(newOperandList);
            }
          }
          break;
        case ALTERNATIVE:
          // Alternatives are linked by the same helper as concatenations but never get white-space
          // operands, because the helper adds them only for CONCAT.
          if (EnumStatementDefType.ALTERNATIVE.equals(statementDefType)) {
            this.linkGrammarNode(nodeType, statementDef, grammarNode);
          }
          break;
        case NULL:
        case EMPTY:
          break;
        default:
          throw new GeneratorException("bad type " + nodeType);
      }

    }

  }

  /**
   * Builds the operand list for a concatenation or alternative from the statement's operand
   * definitions, in order. Each operand is resolved by its defined name, and a NULL node is
   * followed through its references to a real node. For concatenations that are not token sons,
   * white space comes before each terminal or token operand. Start also gets trailing white space,
   * and an empty concatenation gets white space alone. For example, A := "x" B with white space W
   * gives [W, "x", B] when B is neither a terminal nor a token.
   */
  private void linkGrammarNode(EnumNodeType nodeType, StatementDef statementDef,
                               IGrammarNode grammarNode) throws GeneratorException {
    boolean concat = EnumNodeType.CONCAT.equals(nodeType);
    IGrammarNode whiteSpaceGrammarNode = getWhiteSpaceGrammarNode(statementDef);

    List<OperandGrammarNode> newOperandList = new LinkedList<OperandGrammarNode>();

    List<StatementDef> statementDefList = statementDef.getOperandList();
    boolean tokenSon = statementDef.isTokenSon();

    for (StatementDef subStatementDef : statementDefList) {
      String subStatementDefName = subStatementDef.getNonTerminalDefinedName();

      Pair<StatementDef, IGrammarNode> sonPair = this.statementDefAnGrammarNodeMap.get(subStatementDefName);
      if (sonPair == null) {
        throw new GeneratorException("no definition for " + subStatementDefName);
      }
      IGrammarNode sonGrammarNode = sonPair.getMemberB();

      // While the node is NULL, the current definition must be a reference; its target is looked
      // up and the loop continues with the target's own definition, so a chain of aliases is
      // followed to its end.
      while (EnumNodeType.NULL.equals(sonGrammarNode.getGrammarNodeType())) {
        if (!EnumStatementDefType.NON_TERMINAL.equals(subStatementDef.getStatementDefType())) {
          throw new GeneratorException("bad type " + subStatementDef.getStatementDefType());
        }
        subStatementDefName = subStatementDef.getNonTerminalName();

        sonPair = this.statementDefAnGrammarNodeMap.get(subStatementDefName);
        if (sonPair == null) {
          throw new GeneratorException("no definition for " + subStatementDefName);
        }

        sonGrammarNode = sonPair.getMemberB();

        subStatementDef = sonPair.getMemberA();
      }

      // For token sons no white space is inserted between operands.
      if (concat && !tokenSon && whiteSpaceGrammarNode != null) {
        if (sonGrammarNode.isTerminal() || sonGrammarNode.isToken()) {
          addToOperandList(newOperandList, whiteSpaceGrammarNode, true);
        }
      }

      addToOperandList(newOperandList, sonGrammarNode, false);

    }

    // Trailing white space is added only to Start; an empty concatenation instead becomes a single
    // white-space operand.
    if (concat && whiteSpaceGrammarNode != null) {
      if (START_NON_TERMINAL.equals(grammarNode.getNonTerminalName())) {
        addToOperandList(newOperandList, whiteSpaceGrammarNode, true);
      } else if (statementDefList.isEmpty()) {
        addToOperandList(newOperandList, whiteSpaceGrammarNode, true);
      }
    }
    grammarNode.setOperandList(newOperandList);

  }

  /**
   * Wraps a node as an operand flagged as white space or not; NULL nodes are rejected because
   * linking must already have resolved them to their target.
   */
  private void addToOperandList(List<OperandGrammarNode> operandList, IGrammarNode grammarNode,
                                boolean whiteSpace) {
    if (EnumNodeType.NULL.equals(grammarNode.getGrammarNodeType())) {
      throw new IllegalArgumentException("can not add null grammar node to operand list");
    }
    OperandGrammarNode operandGrammarNode = new OperandGrammarNode();
    operandGrammarNode.setGrammarNode(grammarNode);
    operandGrammarNode.setWhiteSpace(whiteSpace);
    operandList.add(operandGrammarNode);

  }

  /**
   * Returns null when the name equals EMPTY_STRING, meaning the statement has no white-space rule;
   * a null name is an illegal state. Otherwise it looks up the named rule's node and follows NULL
   * nodes through their son non-terminal names until it reaches a real node.
   */
  private IGrammarNode getWhiteSpaceGrammarNode(StatementDef statementDef) {
    IGrammarNode whiteSpaceGrammarNode = null;
    String whiteSpaceNonTerminalName = statementDef.getWhiteSpaceNonTerminalName();
    if (whiteSpaceNonTerminalName == null) {
      throw new IllegalStateException("white space non terminal value must be set for " + statementDef);
    }
    if (!EMPTY_STRING.equals(whiteSpaceNonTerminalName)) {
      whiteSpaceGrammarNode = this.statementDefAnGrammarNodeMap.get(whiteSpaceNonTerminalName).getMemberB();
      while (EnumNodeType.NULL.equals(whiteSpaceGrammarNode.getGrammarNodeType())) {
        whiteSpaceNonTerminalName = ((GrammarNodeNull) whiteSpaceGrammarNode).getSonNonTerminalName();
        whiteSpaceGrammarNode = this.statementDefAnGrammarNodeMap.get(whiteSpaceNonTerminalName).getMemberB();
      }
    }

    return whiteSpaceGrammarNode;
  }

}
