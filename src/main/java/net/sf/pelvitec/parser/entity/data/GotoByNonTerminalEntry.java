package net.sf.pelvitec.parser.entity.data;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Goto by non terminal of one state: for each non terminal identifier, the state to go to and the
 * white-space flag. {@link #fixState()} builds the array used for fast look-up by the parser.
 */
public class GotoByNonTerminalEntry implements Serializable {
    private static final long serialVersionUID = -2301911786284373163L;

    private final int numberOfNonterminal;
    private final Map<Integer, ToStateAndWhiteSpaceFlag> gotoMap = new TreeMap<Integer, ToStateAndWhiteSpaceFlag>();
    private final Set<Integer> stringTokenSet = new TreeSet<Integer>();
    private ToStateAndWhiteSpaceFlag[] gotoArray;

    /**
     * @param numberOfNonterminal
     *            number of non terminals of the grammar
     */
    public GotoByNonTerminalEntry(int numberOfNonterminal) {
        this.numberOfNonterminal = numberOfNonterminal;
    }

    /**
     * Adds a goto by non terminal.
     *
     * @param nonTerminalIdentifier
     *            the non terminal identifier
     * @param stringToken
     *            true if the non terminal is a string token
     * @param toStateAndWhiteSpaceFlag
     *            the state to go to and the white-space flag
     */
    public void addGoto(int nonTerminalIdentifier, boolean stringToken, ToStateAndWhiteSpaceFlag toStateAndWhiteSpaceFlag) {
        // A later goto for the same identifier replaces the earlier one, but a string-token flag
        // once set is not cleared by a later add with false.
        gotoMap.put(nonTerminalIdentifier, toStateAndWhiteSpaceFlag);
        if (stringToken) {
            stringTokenSet.add(nonTerminalIdentifier);
        }
        // Drops the look-up array so the next toState rebuilds it; otherwise a goto added after
        // fixState would not be found.
        gotoArray = null;
    }

    /**
     * Builds the look-up array from the gotos added.
     */
    public void fixState() {
        final ToStateAndWhiteSpaceFlag[] array = new ToStateAndWhiteSpaceFlag[numberOfNonterminal];
        for (Map.Entry<Integer, ToStateAndWhiteSpaceFlag> entry : gotoMap.entrySet()) {
            // Identifiers start at FIRST_NON_TERMINAL_IDENTIFIER, so the index is shifted: the
            // identifier two past the first lands at index 2. An identifier at or beyond the first
            // plus numberOfNonterminal throws ArrayIndexOutOfBoundsException here.
            array[entry.getKey() - NonTerminalMap.FIRST_NON_TERMINAL_IDENTIFIER] = entry.getValue();
        }
        gotoArray = array;
    }

    /**
     * @return the gotos by non terminal identifier, ordered by identifier
     */
    public Map<Integer, ToStateAndWhiteSpaceFlag> getGotoMap() {
        return gotoMap;
    }

    /**
     * @return true if the non terminal was added as a string token
     */
    public boolean isStringToken(int nonTerminalIdentifier) {
        return stringTokenSet.contains(nonTerminalIdentifier);
    }

    /**
     * @param nonTerminalIdentifier
     *            the non terminal identifier
     * @return the goto by this non terminal, null if none
     */
    public ToStateAndWhiteSpaceFlag toState(int nonTerminalIdentifier) {
        if (gotoArray == null) {
            fixState();
        }
        final int index = nonTerminalIdentifier - NonTerminalMap.FIRST_NON_TERMINAL_IDENTIFIER;
        // Identifiers outside the array give null, the same as a non terminal with no goto.
        return index >= 0 && index < gotoArray.length ? gotoArray[index] : null;
    }
}
