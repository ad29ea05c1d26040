/*
 * Terminal grammar node that matches exactly one character value. Its terminal-values iterator
 * yields a single range whose first and last values are both that character, and its string forms
 * render the value through the inherited characterValueToString.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.AbstractTerminalNode;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

/**
 * Used to define a rule alternative that parse a single terminal character defined by its char value.
 */

public class GrammarNodeTerminalChar extends AbstractTerminalNode {

    /**
     * Kept as an int, so any value a char widens to fits.
     */
    private int terminalValue;  // terminal char value

    public GrammarNodeTerminalChar() {
    }

    public void setTerminalValue(int terminalValue) {
        this.terminalValue = terminalValue;
    }

    //**************************************************************************************
    // Terminal

    @Override
    public Iterator<TerminalCharRange> terminalValuesIterator() {
        // Each call returns a fresh one-shot iterator. It reads terminalValue when next() runs,
        // not when the iterator is created, so a later setTerminalValue changes what an unconsumed
        // iterator yields.
        return new Iterator<TerminalCharRange>() {
            private boolean hasNext = true;

            @Override
            public boolean hasNext() {
                return hasNext;
            }

            @Override
            public TerminalCharRange next() {
                if (!hasNext) {
                    throw new NoSuchElementException();
                }

                hasNext = false;

                // A single value becomes a degenerate range; for 'a' this is TerminalCharRange(97,
                // 97). A second call to next() throws NoSuchElementException.
                return new TerminalCharRange(terminalValue, terminalValue);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public String valueToString() {
        return characterValueToString(terminalValue);
    }

    //**************************************************************************************
    // Object

    @Override
    public String toDefinitionString() {
        // Definition form: the non-terminal text, " : ", the character text, then the match class
        // text.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(nonTerminalToString());
        stringBuilder.append(" : ");
        stringBuilder.append(valueToString());
        stringBuilder.append(matchClassToString());

        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(super.toString());
        stringBuilder.append(" : ");
        stringBuilder.append(characterValueToString(terminalValue));
        stringBuilder.append(matchClassToString());

        return stringBuilder.toString();
    }

}
