package net.sf.pelvitec.parser.entity.data;

import java.util.Map;
import java.util.TreeMap;

import net.sf.pelvitec.kernelgenerator.service.GeneratorException;

/**
 * Registry of the non terminals of a grammar. Identifiers are given in creation order from 0x10000
 * (characters 0 to 0xFFFF are the terminals), so index = identifier - 0x10000.
 */
public class NonTerminalMap {

    /** identifier of the first non terminal */
    public static final int FIRST_NON_TERMINAL_IDENTIFIER = 0x10000;

    private final Map<Integer, NonTerminal> nonTerminalByIdentifierMap = new TreeMap<Integer, NonTerminal>();

    private final Map<String, Integer> identifierByNameMap = new TreeMap<String, Integer>();

    /**
     * Registers a non terminal that is no string token.
     *
     * @see #createNonTerminalIdentifier(String, String, boolean, boolean)
     */
    public int createNonTerminalIdentifier(String nonTerminalName, String matchClassSimpleName, boolean token)
            throws GeneratorException {
        return createNonTerminalIdentifier(nonTerminalName, matchClassSimpleName, token, false);
    }

    /**
     * Registers a non terminal and gives it the next identifier. A null name is replaced by a
     * generated unique name.
     *
     * @return the identifier of the new non terminal
     * @throws GeneratorException
     *             when the name is already registered
     */
    public int createNonTerminalIdentifier(String nonTerminalName, String matchClassSimpleName, boolean token,
            boolean stringToken) throws GeneratorException {
        // Identifiers come from the map size, so they stay dense only while nothing is removed
        // from the returned map. The first non terminal gets 0x10000 and the third gets 0x10002.
        final int nonTerminalIdentifier = FIRST_NON_TERMINAL_IDENTIFIER + nonTerminalByIdentifierMap.size();
        // A null name becomes "#" plus the index, so the third unnamed entry is "#2". It goes
        // through the same duplicate check as a given name.
        final String name = nonTerminalName == null ? "#" + (nonTerminalIdentifier - FIRST_NON_TERMINAL_IDENTIFIER)
                : nonTerminalName;
        // The check runs before either map is written, so a duplicate leaves both maps and the
        // numbering unchanged.
        if (identifierByNameMap.containsKey(name)) {
            throw new GeneratorException("non terminal " + name + " is defined more than once");
        }
        // Both maps are written together; the size of the second one gives the next identifier.
        identifierByNameMap.put(name, nonTerminalIdentifier);
        nonTerminalByIdentifierMap.put(nonTerminalIdentifier, new NonTerminal(name, matchClassSimpleName, token,
                stringToken));
        return nonTerminalIdentifier;
    }

    public Map<Integer, NonTerminal> getNonTerminalByIdentifierMap() {
        // Returns the live map, so writes by the caller change the numbering of later non
        // terminals.
        return nonTerminalByIdentifierMap;
    }

    /**
     * @return the non terminal of the identifier, null if none
     */
    public NonTerminal nonTerminal(int nonTerminalIdentifier) {
        // Gives null for an identifier never registered, which includes every terminal below
        // 0x10000.
        return nonTerminalByIdentifierMap.get(nonTerminalIdentifier);
    }

    /**
     * @return the non terminal of the identifier, whose name is wanted
     */
    public NonTerminal nonTerminalName(int nonTerminalIdentifier) {
        // Returns the non terminal itself; its toString gives the name.
        return nonTerminal(nonTerminalIdentifier);
    }

    public String nonTerminalMatchClassSimpleName(int nonTerminalIdentifier) {
        // Throws NullPointerException for an identifier that is not registered.
        return nonTerminal(nonTerminalIdentifier).getMatchClassSimpleName();
    }

    public int numberOfNonterminal() {
        return nonTerminalByIdentifierMap.size();
    }
}
