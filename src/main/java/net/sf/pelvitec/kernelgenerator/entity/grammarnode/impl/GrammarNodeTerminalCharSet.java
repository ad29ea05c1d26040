/*
 * Terminal grammar node that matches one character drawn from a set of individual values. Its
 * terminal-values iterator walks the set and emits one single-value range per element, and its
 * string forms concatenate each rendered value in the set's iteration order. setCharValueSet must
 * be called before any iterator or string is requested.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.AbstractTerminalNode;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

/**
 * Used to define a rule alternative that parse a single terminal character whose value is defined by a set of character value element.
 */

public class GrammarNodeTerminalCharSet extends AbstractTerminalNode {

    /**
     * The Set rules out duplicates; the order of values in both the iterator output and the string
     * forms follows this set's iterator.
     */
    private Set<Integer> characterValueSet; // terminal character value set

    public GrammarNodeTerminalCharSet() {
    }

    public void setCharValueSet(Set<Integer> characterValueSet) {
        this.characterValueSet = characterValueSet;
    }

    //**************************************************************************************
    // Terminal

    @Override
    public Iterator<TerminalCharRange> terminalValuesIterator() {
        return new Iterator<TerminalCharRange>() {
            private Iterator<Integer> iterator;

            {
                // The set is read when the iterator is built, so a null set fails here rather than
                // on the first hasNext.
                iterator = characterValueSet.iterator();
            }

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public TerminalCharRange next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }

                // Values are not merged into ranges: {97, 98} yields TerminalCharRange(97, 97) and
                // then TerminalCharRange(98, 98). An empty set yields nothing at all.
                int terminalValue = iterator.next();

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
        StringBuilder stringBuilder = new StringBuilder();

        // Rendered values are appended with no separator; toDefinitionString wraps the result in
        // "['" and "']".
        for (int terminalValue : characterValueSet) {
            stringBuilder.append(characterValueToString(terminalValue));
        }

        return stringBuilder.toString();
    }

    //**************************************************************************************
    // Object

    @Override
    public String toDefinitionString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(nonTerminalToString());
        stringBuilder.append(" : ['");
        stringBuilder.append(valueToString());
        stringBuilder.append("']");
        stringBuilder.append(matchClassToString());

        return stringBuilder.toString();
    }

    /**
     * Repeats the value loop inline instead of calling valueToString, and starts from the
     * inherited toString instead of the non-terminal text.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(super.toString());
        stringBuilder.append(" : ['");

        for (int terminalValue : characterValueSet) {
            stringBuilder.append(characterValueToString(terminalValue));
        }

        stringBuilder.append("']");
        stringBuilder.append(matchClassToString());

        return stringBuilder.toString();
    }

}
