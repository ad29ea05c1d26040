package net.sf.pelvitec.parser.entity.parsenode;

import net.sf.pelvitec.parser.entity.EnumNodeType;
import net.sf.pelvitec.parser.entity.ParseSession;

/**
 * A character of the input, labelled with the non terminal of the terminal node that matched it.
 */
public class CharacterParseNode extends AbstractTerminalParseNode {

    private final int terminalValue;

    public CharacterParseNode(int terminalValue, int grammarSymbolIdentifier, ParseSession parseSession,
            int parseStackId) {
        // Every character node has the node type CHARACTER_TERMINAL, whatever non terminal labels
        // it.
        super(EnumNodeType.CHARACTER_TERMINAL, grammarSymbolIdentifier, parseSession, parseStackId);
        this.terminalValue = terminalValue;
    }

    public int getTerminalValue() {
        return terminalValue;
    }

    /**
     * @return one line: non terminal name, the character, span and data
     */
    @Override
    public String toString() {
        // Unlike TerminalCharRange, this test includes the space, so a space prints as ' '. A
        // newline prints as 0Xa.
        final String value = terminalValue >= ' ' && terminalValue < 127 ? "'" + (char) terminalValue + "'" : "0X"
                + Integer.toHexString(terminalValue);
        return name() + ' ' + value + ' ' + spanToString() + ' ' + data;
    }
}
