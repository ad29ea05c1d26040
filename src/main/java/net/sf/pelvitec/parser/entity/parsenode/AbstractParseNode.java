package net.sf.pelvitec.parser.entity.parsenode;

import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.ParseSession;
import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;
import net.sf.pelvitec.parser.entity.parsenode.data.NullParseNodeData;

/**
 * Base of the parse nodes: node type, grammar symbol, span in the input and data.
 */
public abstract class AbstractParseNode implements IParseNode {

    /** data of the node, NullParseNodeData until a match manager sets it */
    protected IParseNodeData data = NullParseNodeData.INSTANCE;

    private final EnumNodeType nodeType;
    private final int grammarSymbolIdentifier;
    private final ParseSession parseSession;
    private final int parseStackId;
    /**
     * A node that never got setSpan reports the span 1:1-1:1.
     */
    private int beginLineNumber = 1;
    private int beginColumnNumber = 1;
    private int endLineNumber = 1;
    private int endColumnNumber = 1;
    /**
     * Null until setSpan is called.
     */
    private String fileName;

    /**
     * @param nodeType
     *            the type of the grammar node that made this node
     * @param grammarSymbolIdentifier
     *            the non terminal identifier of this node (-1 for a character not reduced yet)
     * @param parseSession
     *            the session that made the node
     * @param parseStackId
     *            the identifier of the parse stack that made the node
     */
    protected AbstractParseNode(EnumNodeType nodeType, int grammarSymbolIdentifier, ParseSession parseSession,
            int parseStackId) {
        this.nodeType = nodeType;
        this.grammarSymbolIdentifier = grammarSymbolIdentifier;
        this.parseSession = parseSession;
        this.parseStackId = parseStackId;
    }

    /**
     * Sets where the node stands in the input.
     *
     * @param fileName
     *            the file of the last character of the node
     */
    public void setSpan(int beginLineNumber, int beginColumnNumber, int endLineNumber, int endColumnNumber,
            String fileName) {
        // Nothing checks that the begin comes before the end.
        this.beginLineNumber = beginLineNumber;
        this.beginColumnNumber = beginColumnNumber;
        this.endLineNumber = endLineNumber;
        this.endColumnNumber = endColumnNumber;
        this.fileName = fileName;
    }

    @Override
    public IParseNodeData getUniqData() {
        // Returns NullParseNodeData.INSTANCE until setData is called. setData stores its argument
        // as is, null included.
        return data;
    }

    @Override
    public void setData(IParseNodeData data) {
        this.data = data;
    }

    public EnumNodeType getNodeType() {
        return nodeType;
    }

    public int getGrammarSymbolIdentifier() {
        return grammarSymbolIdentifier;
    }

    public int getParseStackId() {
        return parseStackId;
    }

    /**
     * @return the file of the last character of the node
     */
    public String getFileName() {
        return fileName;
    }

    @Override
    public int getBeginLineNumber() {
        return beginLineNumber;
    }

    @Override
    public int getBeginColumnNumber() {
        return beginColumnNumber;
    }

    @Override
    public int getEndLineNumber() {
        return endLineNumber;
    }

    @Override
    public int getEndColumnNumber() {
        return endColumnNumber;
    }

    /**
     * @return the span as begin line:column-end line:column
     */
    protected String spanToString() {
        return beginLineNumber + ":" + beginColumnNumber + "-" + endLineNumber + ":" + endColumnNumber;
    }

    /**
     * @return the name of the non terminal of this node
     */
    protected String name() {
        // Without a session the identifier is printed as a number: 0x10000 gives "65536", and a
        // character not reduced yet gives "-1".
        return parseSession == null ? String.valueOf(grammarSymbolIdentifier) : parseSession
                .nonTerminalName(grammarSymbolIdentifier);
    }

    /**
     * @return one line: non terminal name, span and data
     */
    @Override
    public String toString() {
        // The data prints "no data" while it is still NullParseNodeData.
        return name() + ' ' + spanToString() + ' ' + data;
    }
}
