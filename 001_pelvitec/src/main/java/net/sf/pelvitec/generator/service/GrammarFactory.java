package net.sf.pelvitec.generator.service;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.pelvitec.generator.entity.grammardefnode.EnumStatementDefType;
import net.sf.pelvitec.generator.entity.grammardefnode.GrammarDef;
import net.sf.pelvitec.generator.entity.grammardefnode.IGrammarDefNode;
import net.sf.pelvitec.generator.entity.grammardefnode.RuleDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;
import net.sf.pelvitec.kernelgenerator.entity.GrammarTreeFactoryData;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.AbstractMularyGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.GrammarNodeNull;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeConcat;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeString;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.GrammarNodeTerminalSetOfTerminal;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl.OperandGrammarNode;
import net.sf.pelvitec.kernelgenerator.service.GeneratorException;
import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.data.NonTerminalMap;
import net.sf.pelvitec.parser.entity.data.Pair;

/**
 * Builds the grammar tree in two passes: the visit creates one grammar node per defined non
 * terminal, then linkGrammarNode wires operands once every name can be resolved. Its state lives
 * in fields of a singleton, so calls must not overlap.
 */
public final class GrammarFactory
implements IGrammarDefVisitor
{
    private static final String START_NON_TERMINAL = "Start";
    private static final String EMPTY_STRING = "";
    private static final GrammarFactory INSTANCE = new GrammarFactory();
    /**
     * The statement nodes to grammar node converter
     */
    private static final StatementToGrammarNode  statementToGrammarNode = StatementToGrammarNode.getInstance();
    
    /**
     * Gets the singleton
     * @return the singleton.
     */
    public static GrammarFactory
    getInstance()
    {
        return INSTANCE;
    }
    
    // ------- field ----------------------------------------------------------------------------- field ---------------------
    /**
     * The non terminal map being built.
     */
    private transient NonTerminalMap nonTerminalMap;    
    
    /**
     * The mapping between the statement and the grammar node.
     */
    private transient Map<String, Pair<StatementDef, IGrammarNode>> statementDefAnGrammarNodeMap;
    
    /**
     * The current white space non terminal name
     */
    private transient String whiteSpaceNonTerminalName;
    
    /**
     * Constructor of the singleton.
     */
    private GrammarFactory()
    {
        super();
    }

    /**
     * Creates a grammar
     * @param grammarDefNode the root node
     * @return the grammar
     * @throws GeneratorException when there is a grammar error
     */
    public GrammarTreeFactoryData
    createGrammar(IGrammarDefNode grammarDefNode)
    throws GeneratorException   
    {
        nonTerminalMap = new NonTerminalMap();
        // Reset so a value left from an earlier call cannot leak into this grammar.
        whiteSpaceNonTerminalName = null;
        statementDefAnGrammarNodeMap = new TreeMap<>();
        try
        {
            grammarDefNode.accept(this);
        }
        catch(GrammarDefNodeVisitException exception)
        {
            throw new GeneratorException(exception);
        }
        
        // Linking must wait until the whole tree has been visited, because an operand can refer to
        // a non terminal defined later.
        linkGrammarNode();
        
        Pair<StatementDef, IGrammarNode> pair = statementDefAnGrammarNodeMap.get(START_NON_TERMINAL);
        if (pair == null)
        {
            throw new GeneratorException("Start non terminal is not defined");
        }
        IGrammarNode rootGrammarNode = pair.getMemberB();
        // A Start that only refers to another non terminal is still a placeholder, so a concat is
        // built here with the white space allowed both before and after the body.
        if (EnumNodeType.NULL.equals(rootGrammarNode.getGrammarNodeType()))
        {
            StatementDef statementDefForStart = pair.getMemberA();
            IGrammarNode whiteSpaceGrammarNode = 
                getWhiteSpaceGrammarNode(statementDefForStart);
            String subNonTerminalName = statementDefForStart.getNonTerminalName();
            IGrammarNode subConcatGrammarNode = getGrammarNode(subNonTerminalName);
            rootGrammarNode = 
                createConcatNode(statementDefForStart.getMatchClassName(), statementDefForStart, subConcatGrammarNode, whiteSpaceGrammarNode, true);
            pair = new Pair<>(statementDefForStart, rootGrammarNode);
            // Replacing an existing key, so the duplicate check in
            // addToStatementDefAnGrammarNodeMap is deliberately bypassed.
            statementDefAnGrammarNodeMap.put(START_NON_TERMINAL, pair);
        }
        if (rootGrammarNode == null)
        {
            throw new GeneratorException("Start non terminal is not defined");
        }
        
        return new GrammarTreeFactoryData(nonTerminalMap, rootGrammarNode);
    }
    
    /**
     * After all the grammar nodes have been created, links each grammar node to its operands.
     * @throws GeneratorException if there is a creation error.
     */
    private void
    linkGrammarNode()
    throws GeneratorException
    {
        for(Pair<StatementDef, IGrammarNode> pair : statementDefAnGrammarNodeMap.values())
        {
            StatementDef statementDef = pair.getMemberA(); 
            IGrammarNode grammarNode = pair.getMemberB();
            EnumStatementDefType statementDefType = statementDef.getStatementDefType();
            EnumNodeType type = grammarNode.getGrammarNodeType();
            switch(type)
            {
                case CONCAT:
                    if (EnumStatementDefType.CONCAT.equals(statementDefType))
                    {
                        linkGrammarNode(type, statementDef, (AbstractMularyGrammarNode)grammarNode);
                    }
                    else if (EnumStatementDefType.NON_TERMINAL.equals(statementDefType))
                    {
                        // a grammar node created from a definition that only refers to another non terminal
                        String operandNonTerminalName = statementDef.getNonTerminalName();
                        
                        List<OperandGrammarNode> operandList = new LinkedList<>();
                        IGrammarNode operandNode = getGrammarNode(operandNonTerminalName);
                        IGrammarNode whiteSpaceGrammarNode = getWhiteSpaceGrammarNode(statementDef);
                        if (whiteSpaceGrammarNode != null)
                        {
                            // White space is inserted only in front of terminals and tokens, so it
                            // is never added twice through nested non terminals.
                            if (operandNode.isTerminal() || operandNode.isToken())
                            {
                                // add the white space before
                                addToOperandList(operandList, whiteSpaceGrammarNode, true);
                            }
                        }
                        addToOperandList(operandList, operandNode , false);
                        if (whiteSpaceGrammarNode != null)
                        {
                            // Only Start takes trailing white space, so input that ends with white
                            // space is still accepted.
                            if (START_NON_TERMINAL.equals(grammarNode.getNonTerminalName()))
                            {
                                // add the white space after
                                addToOperandList(operandList, whiteSpaceGrammarNode, true);
                            }
                        }
                        ((AbstractMularyGrammarNode)grammarNode).setOperandList(operandList);
                    }
                    break;
                
                case ALTERNATIVE:
                    if (EnumStatementDefType.ALTERNATIVE.equals(statementDefType))
                    {
                        linkGrammarNode(type, statementDef, (AbstractMularyGrammarNode)grammarNode);
                    }
                    break;
                // Placeholders are resolved where they are used as operands, and empty nodes have
                // nothing to link.
                case NULL:
                case EMPTY:
                    break;
                case STRING_TERMINAL:
                    String stringValue = statementDef.getTerminalString();
                    GrammarNodeString stringGrammarNode = (GrammarNodeString)grammarNode; 
                    stringGrammarNode.setStringValue(stringValue, nonTerminalMap);
                    break;
                case CHARACTER_TERMINAL:
                    if (EnumStatementDefType.TERMINAL_SET_OF_TERMINAL.equals(statementDefType))
                    {
                        List<StatementDef> statementDefList = statementDef.getSetOfTerminal();
                        // A TreeSet drops duplicates and needs the grammar nodes to be comparable.
                        Set<IGrammarNode> setOfTerminalNode = new TreeSet<>();
                        for(StatementDef subStatementDef :  statementDefList)
                        {
                            String operandNonTerminalName = subStatementDef.getNonTerminalDefinedName();
                            IGrammarNode setTerminalNode = getGrammarNode(operandNonTerminalName);
                            setOfTerminalNode.add(setTerminalNode);
                        }
                        ((GrammarNodeTerminalSetOfTerminal)grammarNode).setSetOfTerminalNode(setOfTerminalNode);
                    }
                    break;
                default:
                    throw new GeneratorException("bad type " + type);
            }
        }
    }
    
    /**
     * Links a grammar node.
     * @param type the type
     * @param statementDef the statement definition
     * @param grammarNode the grammar node
     * @throws GeneratorException when there is an error
     */
    private void
    linkGrammarNode(EnumNodeType type, StatementDef statementDef, AbstractMularyGrammarNode grammarNode)
    throws GeneratorException
    {
        boolean isConcat = EnumNodeType.CONCAT.equals(type);   
        // at this point, all the grammar node have been created as well as the statement def
        IGrammarNode whiteSpaceGrammarNode = getWhiteSpaceGrammarNode(statementDef);
        List<OperandGrammarNode> operandList = new LinkedList<>();
        List<StatementDef> subStatementDefList = statementDef.getOperandList();
        for (StatementDef subStatementDef : subStatementDefList)
        {
            String operandNonTerminalName = subStatementDef.getNonTerminalDefinedName();
            IGrammarNode operandNode = getGrammarNode(operandNonTerminalName);
            
            String matchClassName = subStatementDef.getMatchClassName();
            // A null node stands for a plain reference, so it is replaced by the referenced node,
            // or by a new concat when a match class is given; addToOperandList would reject it
            // otherwise.
            if (EnumNodeType.NULL.equals(operandNode.getGrammarNodeType()))
            {
                // plain non terminal reference or matching class substitution
                if (EnumStatementDefType.NON_TERMINAL.equals(subStatementDef.getStatementDefType()))
                {
                    if (matchClassName == null)
                    {
                        // set the non terminal
                        operandNonTerminalName = subStatementDef.getNonTerminalName();
                        operandNode = getGrammarNode(operandNonTerminalName);
                    }
                    else
                    {
                        // creates a new node and set it
                        operandNonTerminalName = subStatementDef.getNonTerminalName();
                        IGrammarNode subConcatGrammarNode = getGrammarNode(operandNonTerminalName);
                        // No white space is passed, because the enclosing concat already adds it
                        // before this operand.
                        operandNode = 
                            createConcatNode(matchClassName, subStatementDef, subConcatGrammarNode, null, false);
                    }
                }
                else
                {
                    throw new GeneratorException("bad type " + subStatementDef.getStatementDefType());
                }
            }
            // Alternatives never receive white space; only concats interleave it.
            if (isConcat)
            {
                if (whiteSpaceGrammarNode != null)
                {
                    if (operandNode.isTerminal() || operandNode.isToken())
                    {
                        // add the white space before
                        addToOperandList(operandList, whiteSpaceGrammarNode, true);
                    }
                }
            }
            addToOperandList(operandList, operandNode , false);
        }
        if (isConcat)
        {
            if (whiteSpaceGrammarNode != null)
            {
                if (START_NON_TERMINAL.equals(grammarNode.getNonTerminalName()))
                {
                    // add the white space after
                    addToOperandList(operandList, whiteSpaceGrammarNode, true);
                }
            }
        }
        grammarNode.setOperandList(operandList);
    }
    
    /**
     * Given a statement def its needed to create a concat node for this.
     * @param matchClassName the name of the java class matching the node.
     * @param statementDef the concat statement def.
     * @param rightOperandNode the node that is the right operand of the concat.
     * @param whiteSpaceGrammarNode optional white space grammar node
     * @param whiteSpaceRight to add the white space after the operand
     * @return the needed concat grammar node
     * @throws GeneratorException when there is a creation error
     */
    private IGrammarNode
    createConcatNode(String matchClassName, StatementDef statementDef, IGrammarNode rightOperandNode, IGrammarNode whiteSpaceGrammarNode, boolean whiteSpaceRight)
    throws GeneratorException
    {
        // at this point, all the grammar node have been created as well as the statement def
        
        GrammarNodeConcat grammarNode = statementToGrammarNode.reCreateConcat(statementDef, nonTerminalMap);
                 
        List<OperandGrammarNode> operandList = new LinkedList<>();
        
        if (whiteSpaceGrammarNode != null)
        {
            if (rightOperandNode.isTerminal() || rightOperandNode.isToken())
            {
                // add the white space before
                addToOperandList(operandList, whiteSpaceGrammarNode, true);
            }
        }
        addToOperandList(operandList, rightOperandNode, false);
        if (whiteSpaceRight)
        {
            if (whiteSpaceGrammarNode != null)
            {
                // add the white space after
                addToOperandList(operandList, whiteSpaceGrammarNode, true);
            }
        }
        
        grammarNode.setOperandList(operandList);
        grammarNode.setMatchClassSimpleName(matchClassName);
        
        return grammarNode;
    }
    
    private void
    addToOperandList(List<OperandGrammarNode> operandList, IGrammarNode operandNode, boolean isWhiteSpace)
    {
        // Null placeholders must all have been resolved before this point; any that remains means
        // the linking is incomplete.
        if (EnumNodeType.NULL.equals(operandNode.getGrammarNodeType()))
        {
            throw new IllegalArgumentException("can not add null grammar node to operand list");
        }
        
        OperandGrammarNode operandGrammarNode = new OperandGrammarNode();
        operandGrammarNode.setGrammarNode(operandNode);
        operandGrammarNode.setWhiteSpace(isWhiteSpace);
        
        operandList.add(operandGrammarNode);        
    }
    
    /**
     * Gets the grammar node defined for a non terminal name.
     * @param nonTerminalName the non terminal name
     * @return the grammar node
     * @throws GeneratorException when the name has no definition
     */
    private IGrammarNode
    getGrammarNode(String nonTerminalName)
    throws GeneratorException
    {
        Pair<StatementDef, IGrammarNode> pair = statementDefAnGrammarNodeMap.get(nonTerminalName);
        if (pair == null)
        {
            throw new GeneratorException("no definition for " + nonTerminalName);
        }
        return pair.getMemberB();
    }
    
    private IGrammarNode
    getWhiteSpaceGrammarNode(StatementDef statementDef)
    throws GeneratorException
    {
        IGrammarNode whiteSpaceGrammarNode = null;
        // Also overwrites the visitor field as a side effect.
        whiteSpaceNonTerminalName = statementDef.getWhiteSpaceNonTerminalName();
        if (whiteSpaceNonTerminalName == null)
        {
            // Null means the statement was never visited inside a rules group.
            throw new IllegalStateException("white space non terminal value must be set for " + statementDef);
        }
        else if (EMPTY_STRING.equals(whiteSpaceNonTerminalName))
        {
            // no white space, nothing to create
            whiteSpaceGrammarNode = null;
        }
        else
        {
            whiteSpaceGrammarNode = getGrammarNode(whiteSpaceNonTerminalName);
        }
        return whiteSpaceGrammarNode;
    }
    
    // ------- interface implementation --------- interface implementation --------- interface implementation --------- 
    @Override
    public void
    beginVisit(GrammarDef grammarDef)
    {
        // no op
    }

    @Override
    public void
    endVisit(GrammarDef grammarDef)
    {
        // no op
    }

    @Override
    public void
    beginVisit(RulesGroupListDef rulesGroupListDef)
    {
        // no op
    }
    
    @Override
    public void
    endVisit(RulesGroupListDef rulesGroupListDef)
    {
        // no op
    }
    
    @Override
    public void
    beginVisit(RulesDef rulesDef)
    {
        // Every statement inside this rules group inherits this white space setting.
        this.whiteSpaceNonTerminalName = rulesDef.getWhiteSpaceNonTerminalName();
    }
    
    @Override
    public void
    endVisit(RulesDef rulesDef)
    {
        // Cleared so a statement outside any rules group makes beginVisit(StatementDef) throw.
        this.whiteSpaceNonTerminalName = null;
    }
    
    @Override
    public void
    beginVisit(RuleDef ruleDef)
    {
        // no op
    }
    
    @Override
    public void
    endVisit(RuleDef ruleDef)
    {
        // no op
    }
    
    @Override
    public boolean
    beginVisit(StatementDef statementDef)
    throws GrammarDefNodeVisitException
    {
        if (whiteSpaceNonTerminalName == null)
        {
            throw new IllegalStateException("white space non terminal must be defined");
        }
        // let's give value to the white space non terminal
        statementDef.setWhiteSpaceNonTerminalName(whiteSpaceNonTerminalName);
        
        String nonTerminalDefinedName = statementDef.getNonTerminalDefinedName();
        try
        {
            IGrammarNode grammarNode = statementToGrammarNode.create(statementDef, nonTerminalMap);
            boolean create = true;
            // With white space active, a terminal or token is split in two: for example, a
            // definition of Id becomes a concat Id that refers to a new non terminal _Id holding
            // the terminal, so white space can be placed in front of it.
            if (!EMPTY_STRING.equals(whiteSpaceNonTerminalName) && !GrammarNodeNull.class.equals(grammarNode.getClass()))
            {
                if (grammarNode.isTerminal() || grammarNode.isToken())
                {
                    // transform it as a concat: the terminal definition is moved to a new
                    // non terminal named "_" followed by the defined name, and the defined
                    // non terminal becomes a concat referring to it.
                    // A name clash with an existing definition throws an exception.
                    String subNonTerminalDefinedName = "_" + nonTerminalDefinedName;
                    StatementDef newStatementDefForTerminal = 
                        new StatementDef(statementDef, subNonTerminalDefinedName);
                    statementDef.changeToConcat(newStatementDefForTerminal);
                    GrammarNodeConcat grammarNodeConcat = statementToGrammarNode.reCreateConcat(statementDef, nonTerminalMap);
                    addToStatementDefAnGrammarNodeMap(nonTerminalDefinedName, statementDef, grammarNodeConcat);
                    // The original terminal node is renamed and given its own identifier, so it
                    // now stands for the new non terminal.
                    grammarNode.setNonTerminalName(subNonTerminalDefinedName);
                    int nonTerminalIdentifier = 
                        nonTerminalMap.createNonTerminalIdentifier(
                            subNonTerminalDefinedName, null,
                            newStatementDefForTerminal.isToken()
                        );
                    grammarNode.setNonTerminalIdentifier(nonTerminalIdentifier);
                    addToStatementDefAnGrammarNodeMap(subNonTerminalDefinedName, newStatementDefForTerminal, grammarNode);
                    create = false;
                }
            }
            if (create)
            {
                addToStatementDefAnGrammarNodeMap(nonTerminalDefinedName, statementDef, grammarNode);
            }
            // False tells the visitor not to descend into the children, because this statement has
            // been rewritten.
            return create;
        }
        catch(GeneratorException exception)
        {
            throw new GrammarDefNodeVisitException(exception);
        }
    }
    
    private void
    addToStatementDefAnGrammarNodeMap(
        String nonTerminalDefinedName,
        StatementDef statementDef,
        IGrammarNode grammarNode 
    )
    throws GrammarDefNodeVisitException
    {
        Pair<StatementDef, IGrammarNode> value = new Pair<>(statementDef, grammarNode);
        // Put first and checked afterwards, so on a duplicate the new definition has already
        // replaced the old one when the exception is thrown.
        if (statementDefAnGrammarNodeMap.put(nonTerminalDefinedName, value) != null)
        {
            throw new GrammarDefNodeVisitException("duplicate definition of " + nonTerminalDefinedName);
        }  
    }
    
    @Override
    public void
    endVisit(StatementDef statementDef)
    {
        // no op
    }
}
