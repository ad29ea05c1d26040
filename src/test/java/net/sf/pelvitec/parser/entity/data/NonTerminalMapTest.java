/*
 * Checks how NonTerminalMap hands out identifiers: they count up from 0x10000 in creation order, a
 * null name gets a made-up name, and the token and string-token flags are kept. It also checks
 * that a name already defined, made-up names included, is refused with a GeneratorException and
 * adds nothing.
 */
package net.sf.pelvitec.parser.entity.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.sf.pelvitec.kernelgenerator.service.GeneratorException;

import org.junit.jupiter.api.Test;

/**
 * Identifiers in creation order from 0x10000, made-up names for unnamed nodes, and one definition a
 * name.
 */
class NonTerminalMapTest {

    @Test
    void identifiersNamesAndDuplicates() throws GeneratorException {
        final NonTerminalMap nonTerminalMap = new NonTerminalMap();
        assertEquals(0x10000, nonTerminalMap.createNonTerminalIdentifier("Start", "MatchStart", false));
        // Second identifier, so 0x10001.
        final int unnamed = nonTerminalMap.createNonTerminalIdentifier(null, null, true);
        final int keyword = nonTerminalMap.createNonTerminalIdentifier("If", null, false, true);
        assertEquals(0x10002, keyword);
        assertEquals(3, nonTerminalMap.numberOfNonterminal());

        final NonTerminal unnamedNonTerminal = nonTerminalMap.nonTerminal(unnamed);
        assertNotEquals(null, unnamedNonTerminal.getName());
        assertTrue(unnamedNonTerminal.isToken());
        assertFalse(unnamedNonTerminal.isStringToken());
        assertTrue(nonTerminalMap.nonTerminal(keyword).isStringToken());
        // Looked up by identifier, the match class name comes back as given.
        assertEquals("MatchStart", nonTerminalMap.nonTerminalMatchClassSimpleName(0x10000));

        // The name alone decides a duplicate, even when the string-token flag differs.
        assertThrows(GeneratorException.class, () -> nonTerminalMap.createNonTerminalIdentifier("If", null, false));
        // A made-up name is registered like a given one, so reusing it also throws.
        assertThrows(GeneratorException.class, () -> nonTerminalMap.createNonTerminalIdentifier(
                unnamedNonTerminal.getName(), null, false));
        // The count is still three, so a refused definition leaves no entry behind.
        assertEquals(3, nonTerminalMap.numberOfNonterminal());
    }
}
