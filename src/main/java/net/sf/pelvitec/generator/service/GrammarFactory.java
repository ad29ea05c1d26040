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
 * Singleton.
 * Permet de créer un arbre syntaxique abstrait.
 *  
 */
public final class GrammarFactory {
	
	/**
	 * Le log pour cette classe.
	 */
	private static final Logger _log = Logger.getLogger(GrammarFactory.class);
	
	/**
	 * Le nom du non terminal de départ de la grammaire.
	 */
	private static final String START_NON_TERMINAL = "Start";

	/**
	 * Chaine vide.
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * L'unique instance.
	 */
	private static final GrammarFactory INSTANCE = new GrammarFactory();

	/**
	 * Retourne l'instance unique.
	 * 
	 * @return l'instance unique
	 */
	public static GrammarFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Une collection de non terminal.
	 */
	private transient NonTerminalMap nonTerminalMap;

	/**
	 * Cette map contient, pour chaque nom de non terminal, la description
	 * (statementDef) et le noeud de l'arbre syntaxique abstrait correspondant.
	 */
	private transient Map<String, Pair<StatementDef, IGrammarNode>> statementDefAnGrammarNodeMap;

	/**
	 * Constructeur par défaut.
	 */
	private GrammarFactory() {
		super();
	}

	/**
	 * Crée l'arbre syntaxique abstrait à partir de la description.
	 * 
	 * @param rootData
	 *            la description
	 * @return l'arbre
	 * @throws GeneratorException
	 *             en cas d'erreur
	 */
	public GrammarTreeFactoryData createGrammar(IGrammarDefNode rootData)
			throws GeneratorException {
		// A new NonTerminalMap is made per call. This singleton's fields are overwritten on each
		// call, so calls must not overlap.
		nonTerminalMap = new NonTerminalMap();
		
		// Order matters: tokenSon flags must be set before linkGrammarNode reads isTokenSon, and
		// every node must exist in the map before linking resolves references by name.
		statementDefTokenSonUpdate(rootData);

		computeStatementDefAnGrammarNodeMap(rootData);

		linkGrammarNode();

		Pair<StatementDef, IGrammarNode> pair = statementDefAnGrammarNodeMap
				.get(START_NON_TERMINAL);
		
		StatementDef statementDef = pair.getMemberA();
		
		// The start symbol must be a real rule, not a token.
		if (statementDef.isToken()) {
			throw new GeneratorException("Start non terminal can not be a token");
		}
		
		IGrammarNode rootGrammarNode = pair
				.getMemberB();
		// A missing node means Start has a StatementDef but no definition.
		if (rootGrammarNode == null) {
			throw new GeneratorException("Start non terminal is not defined");
		}
		return new GrammarTreeFactoryData(nonTerminalMap, rootGrammarNode);
	}

	/**
	 * Met les tokenSon de chaque StatementDef.
	 * @param rootData la description
	 * @throws GeneratorException si Start est référencé par une autre règle
	 */
	private void statementDefTokenSonUpdate(IGrammarDefNode rootData) throws GeneratorException {
		// updater qui parcours l'arbre pour mettre les tokenSon
		StatementDefTokenSonUpdater updater = new StatementDefTokenSonUpdater();
		updater.update(rootData);
		
		Set<String> notReferenced = updater.getNotReferenced();
		// Start must be among the unreferenced names. Removing it both checks this and keeps it
		// out of the warning below.
		boolean startRemoved = notReferenced.remove(START_NON_TERMINAL);
		
		if (!startRemoved) {
			throw new GeneratorException("Start must not be referenced by other rules");
		}
		
		// affichage des non referencés
		if (!notReferenced.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			builder.append("not referenced non terminal:\n");
			for (String nonTerminalName : notReferenced) {
				builder.append(nonTerminalName);
				builder.append('\n');
			}
			_log.warn(builder.toString());
		}
	}

	/**
	 * Affecte statementDefAnGrammarNodeMap.
	 * 
	 * @param rootData
	 *            la description
	 * @throws GeneratorException
	 *             en cas d'erreur
	 */
	private void computeStatementDefAnGrammarNodeMap(IGrammarDefNode rootData)
			throws GeneratorException {
		StatementDefToGrammarNodeAssocier associer = new StatementDefToGrammarNodeAssocier(
				nonTerminalMap);
		try {
			rootData.accept(associer);
		} catch (GrammarDefNodeVisitException e) {
			throw new GeneratorException(e);
		}

		// The map is keyed by non terminal name and pairs each description with its already
		// created node.
		statementDefAnGrammarNodeMap = associer.getStatementDefAnGrammarNodeMap();
	}

	/**
	 * En parcourant statementDefAnGrammarNodeMap, associe chaque noeud de
	 * description avec un autre grammarNode.
	 * 
	 * @throws GeneratorException
	 *             en cas d'erreur
	 */
	private void linkGrammarNode() throws GeneratorException {
		// All nodes already exist, so any node can be linked to any other, whatever the iteration
		// order.
		for (Pair<StatementDef, IGrammarNode> pair : statementDefAnGrammarNodeMap.values()) {
			StatementDef statementDef = pair.getMemberA();
			IGrammarNode grammarNode = pair.getMemberB();
			EnumStatementDefType statementDefType = statementDef
					.getStatementDefType();
			EnumNodeType grammarNodeType = grammarNode.getGrammarNodeType();
			

			// sauf pour les chaines de caratère, les types ne peuvent être
			// que identiques

			switch (grammarNodeType) {
			case NULL:
				// il n'y a pas de type NULL comme entré dans la grammaire
				continue;
			case EMPTY:
				// il n'y a pas de type EMPTY comme entré dans la grammaire
				continue;
			case CHARACTER_TERMINAL:
				// The TreeSet orders the members and drops those that compare as equal. The nodes
				// must be mutually comparable, or the add throws ClassCastException.
				if (EnumStatementDefType.TERMINAL_SET_OF_TERMINAL.equals(statementDefType)) {
					List<StatementDef> list = statementDef.getSetOfTerminal();

					Set<IGrammarNode> setOfTerminalNode = new TreeSet<IGrammarNode>();

					for (StatementDef subStatementDef : list) {
						String name = subStatementDef.getNonTerminalDefinedName();
						setOfTerminalNode.add(getGrammarNode(name));
					}

					((GrammarNodeTerminalSetOfTerminal) grammarNode)
							.setSetOfTerminalNode(setOfTerminalNode);
				}

				// le ou les set de terminaux sont lie a partir de statementDef
				// une fois l'arbre cree
				continue;
			case STRING_TERMINAL:
				// The string node gets its text and the shared NonTerminalMap.
				String stringValue = statementDef.getTerminalString();
				((GrammarNodeString) grammarNode).setStringValue(stringValue,
						nonTerminalMap);
				continue;
			// An ALTERNATIVE node whose statement is of another type is left without operands
			// here.
			case ALTERNATIVE:
				if (EnumStatementDefType.ALTERNATIVE.equals(statementDefType)) {
					linkGrammarNode(grammarNodeType, statementDef,
							grammarNode);
				}
				// ignored
				continue;
			case CONCAT:
				if (EnumStatementDefType.CONCAT.equals(statementDefType)) {
					linkGrammarNode(grammarNodeType, statementDef,
							grammarNode);
				} else if (EnumStatementDefType.NON_TERMINAL
						.equals(statementDefType)) {
					// même mécanisme que le cas concat
				
					String name = statementDef.getNonTerminalName();
					
					List<OperandGrammarNode> operandList = new LinkedList<OperandGrammarNode>();
					
					IGrammarNode nonTerminalGrammarNode = getGrammarNode(name);
					
					IGrammarNode whiteSpaceGrammarNode = getWhiteSpaceGrammarNode(statementDef);
					
					// le ws est ajoute avant le non terminal 
					// uniquement si le non terminal est atomique
					if (whiteSpaceGrammarNode != null
							&& (nonTerminalGrammarNode.isTerminal() 
									|| nonTerminalGrammarNode.isToken())) {
						addToOperandList(operandList, whiteSpaceGrammarNode, true);
					}
					
					addToOperandList(operandList, nonTerminalGrammarNode, false);
					if (whiteSpaceGrammarNode != null) {
						// le ws est a la fin si la statementDef representant start
						String nonTerminalName = grammarNode.getNonTerminalName();
						// Trailing white space is added only for Start, so it appears once, at the
						// end of the whole input. With white space W and atomic X, Start gives [W,
						// X, W].
						if (START_NON_TERMINAL.equals(nonTerminalName)) {
							addToOperandList(operandList, whiteSpaceGrammarNode, true);
						}

					}
					grammarNode.setOperandList(operandList);
				} else if (EnumStatementDefType.EMPTY.equals(statementDefType)) {
					// on ajoute, si nécessaire le ws
					IGrammarNode whiteSpaceGrammarNode = getWhiteSpaceGrammarNode(statementDef);
					if (whiteSpaceGrammarNode != null) {
						List<OperandGrammarNode> operandList = new LinkedList<OperandGrammarNode>();
						addToOperandList(operandList, whiteSpaceGrammarNode, true);
						grammarNode.setOperandList(operandList);
					}
				}
				continue;
			// Every node type produced by the association is handled above.
			default:
				// cas qui ne doit jamais se produire
				throw new GeneratorException("bad type " + grammarNodeType);
			}
		}
	}

	/**
	 * Lie un grammarNode existant (de type concat ou alternative) avec un
	 * statementDef de même type.
	 * 
	 * @param grammarNodeType
	 *            le type du grammarNode
	 * @param statementDef
	 *            le statementDef à lier
	 * @param grammarNode
	 *            le grammarNode à lier
	 * @throws GeneratorException
	 *             en cas d'erreur
	 */
	private void linkGrammarNode(EnumNodeType grammarNodeType,
			StatementDef statementDef, IGrammarNode grammarNode)
			throws GeneratorException {
		// Only concatenations receive white space; alternatives list their operands bare.
		boolean concat = EnumNodeType.CONCAT.equals(grammarNodeType);
		IGrammarNode whiteSpaceGrammarNode = getWhiteSpaceGrammarNode(statementDef);
		

		// si un des lien ne pointe pas vers une definition
		// c'est une erreur

		// la liste des operandes de grammarNode
		List<OperandGrammarNode> operandList = new LinkedList<OperandGrammarNode>();

		List<StatementDef> list = statementDef.getOperandList();

		boolean tokenSon = statementDef.isTokenSon();
		
		for (StatementDef subStatementDef : list) {
			String name = subStatementDef.getNonTerminalDefinedName();

			Pair<StatementDef, IGrammarNode> pair = statementDefAnGrammarNodeMap.get(name);

			// Every referenced name must have a definition, otherwise generation stops with this
			// error.
			if (pair == null) {
				throw new GeneratorException("no definition for "
						+ name);
			}
			IGrammarNode subGrammarNode = pair.getMemberB();

			// A NULL node is only allowed for a plain non terminal reference. It is replaced by
			// the node of the name it refers to.
			if (EnumNodeType.NULL.equals(subGrammarNode.getGrammarNodeType())) {
				if (!EnumStatementDefType.NON_TERMINAL.equals(subStatementDef.getStatementDefType())) {
					throw new GeneratorException("bad type " + subStatementDef.getStatementDefType());
				}
				name = subStatementDef.getNonTerminalName();
				subGrammarNode = getGrammarNode(name);
			}

			// on ajoute le ws que si le statementDef n'est pas un tokenSon
			// et que le ws n'est pas null
			if (concat && !tokenSon && whiteSpaceGrammarNode != null) {
				if (subGrammarNode.isTerminal()
						|| subGrammarNode.isToken()) {
					// le ws est ajoute avant le non terminal et uniquement si le non terminal est atomique
					addToOperandList(operandList, whiteSpaceGrammarNode, true);
				}
			}

			// le sous grammar node associe a partir du statementDef
			addToOperandList(operandList, subGrammarNode, false);
		}

		if (concat) {
			if (whiteSpaceGrammarNode != null) {
				String nonTerminalName = grammarNode.getNonTerminalName();
				// Example with white space W: Start = A B, with A and B atomic, gives [W, A, W, B,
				// W]. An empty concatenation gives [W].
				if (START_NON_TERMINAL.equals(nonTerminalName) || list.isEmpty()) {
					// le ws est a la fin si la statementDef representant start
					// ou si la liste des operandes est vide
					addToOperandList(operandList, whiteSpaceGrammarNode, true);
				}
			}
		}

		// affectation de l'operandList
		grammarNode.setOperandList(operandList);
	}

	/**
	 * Ajoute un grammarNode à la liste, marqué ou non comme ws.
	 * 
	 * @param operandList
	 *            la liste
	 * @param grammarNode
	 *            le grammarNode
	 * @param whiteSpace
	 *            vrai si le grammarNode est un ws
	 * @throws IllegalArgumentException
	 *             si le grammarNode est de type NULL
	 */
	private void addToOperandList(List<OperandGrammarNode> operandList,
			IGrammarNode grammarNode, boolean whiteSpace) {
		// This guarantees that no operand list ever holds a NULL node.
		if (EnumNodeType.NULL.equals(grammarNode.getGrammarNodeType())) {
			throw new IllegalArgumentException(
					"can not add null grammar node to operand list");
		}
		OperandGrammarNode operandGrammarNode = new OperandGrammarNode();
		operandGrammarNode.setGrammarNode(grammarNode);
		operandGrammarNode
				.setWhiteSpace(whiteSpace);
		
		operandList.add(operandGrammarNode);
	}

	/**
	 * Retourne le grammarNode défini pour un nom de non terminal.
	 * 
	 * @param name
	 *            le nom du non terminal
	 * @return le grammarNode
	 * @throws GeneratorException
	 *             si le nom n'a pas de définition
	 */
	private IGrammarNode getGrammarNode(String name) throws GeneratorException {
		Pair<StatementDef, IGrammarNode> pair = statementDefAnGrammarNodeMap.get(name);
		if (pair == null) {
			throw new GeneratorException("no definition for " + name);
		}
		return pair.getMemberB();
	}

	/**
	 * Retourne le grammarNode correspondant au ws de statementDef.
	 * 
	 * @param statementDef
	 *            le statementDef
	 * @return le grammarNode, null si aucun ws
	 * @throws GeneratorException
	 *             si le ws n'a pas de définition
	 */
	private IGrammarNode getWhiteSpaceGrammarNode(StatementDef statementDef)
			throws GeneratorException {
		String whiteSpaceName = statementDef.getWhiteSpaceNonTerminalName();
		
		// A null name means the whitespace setting was never filled in. This differs from the case
		// where no white space is wanted, which returns null below.
		if (whiteSpaceName == null) {
			// cas bizarre
			throw new IllegalStateException("white space non terminal value must be set for " + statementDef);
		}
		
		IGrammarNode whiteSpaceGrammarNode;
		
		if (EMPTY_STRING.equals(whiteSpaceName)) {
			// Callers treat null as no white space and insert none.
			whiteSpaceGrammarNode = null;
		} else {
			whiteSpaceGrammarNode = getGrammarNode(whiteSpaceName);
		}

		return whiteSpaceGrammarNode;
	}
}
