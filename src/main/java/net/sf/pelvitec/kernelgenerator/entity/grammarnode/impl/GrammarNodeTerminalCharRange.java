/*
 * Terminal grammar node that matches one character falling within an inclusive range of values.
 * Its terminal-values iterator yields that range once, as a single TerminalCharRange. Its string
 * forms join the rendered first and last values with "'-'" inside "['" and "']".
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.AbstractTerminalNode;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

/**
 * Used to define a rule alternative that parse a single terminal character that matched a defined range of character value.
 */

public class GrammarNodeTerminalCharRange extends AbstractTerminalNode {

    private int firstTerminalValue; // first included terminal char value

    private int lastTerminalValue;  // last included terminal char value

    public GrammarNodeTerminalCharRange() {
    }

    public void setFirstTerminalValue(int firstTerminalValue) {
        this.firstTerminalValue = firstTerminalValue;
    }

    public void setLastTerminalValue(int lastTerminalValue) {
        this.lastTerminalValue = lastTerminalValue;
    }

    //**************************************************************************************
    // Terminal

    @Override
    public Iterator<TerminalCharRange> terminalValuesIterator() {
        // One-shot iterator: hasNext starts true and next() flips it, so exactly one range comes
        // out per iterator, and each call returns a new one.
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

                // Both bounds are read at next() time and passed on as set; 'a' to 'z' gives
                // TerminalCharRange(97, 122).
                return new TerminalCharRange(firstTerminalValue, lastTerminalValue);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public String valueToString() {
        // The bounds are joined by "'-'", and the surrounding "['" and "']" are added by
        // toDefinitionString, so the quotes pair up around each rendered bound.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(characterValueToString(firstTerminalValue));
        stringBuilder.append("'-'");
        stringBuilder.append(characterValueToString(lastTerminalValue));

        return stringBuilder.toString();
    }

    //**************************************************************************************
    // Object

    @Override
    public String toDefinitionString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(nonTerminalToString());
        // The definition form has no match class text, unlike the single-character and set forms.
        stringBuilder.append(" : ['");
        stringBuilder.append(valueToString());
        stringBuilder.append("']");

        return stringBuilder.toString();
    }

    /**
     * Builds the same bracketed text as toDefinitionString, but starts from the inherited toString
     * instead of the non-terminal text.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(super.toString());
        stringBuilder.append(" : ['");
        stringBuilder.append(characterValueToString(firstTerminalValue));
        stringBuilder.append("'-'");
        stringBuilder.append(characterValueToString(lastTerminalValue));
        stringBuilder.append("']");

        return stringBuilder.toString();
    }

}
