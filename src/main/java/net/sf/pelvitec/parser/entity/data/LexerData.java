package net.sf.pelvitec.parser.entity.data;

import java.io.Serializable;

/**
 * The lexer DFA recognizing string tokens: per DFA state (0 is the start), the goto by terminal
 * and the identifiers of the string tokens completed there.
 */
public class LexerData implements Serializable {
    private static final long serialVersionUID = 2871377526373540046L;

    private final GotoByTerminalEntry[] lexerGotoByTerminalTable;
    private final int[][] matchedNonTerminalIdentifier;

    /**
     * Both arrays are indexed by lexer state and stored as given, not copied.
     */
    public LexerData(GotoByTerminalEntry[] lexerGotoByTerminalTable, int[][] matchedNonTerminalIdentifier) {
        this.lexerGotoByTerminalTable = lexerGotoByTerminalTable;
        this.matchedNonTerminalIdentifier = matchedNonTerminalIdentifier;
    }

    public GotoByTerminalEntry[] getLexerGotoByTerminalTable() {
        return lexerGotoByTerminalTable;
    }

    public int[][] getMatchedNonTerminalIdentifier() {
        return matchedNonTerminalIdentifier;
    }
}
