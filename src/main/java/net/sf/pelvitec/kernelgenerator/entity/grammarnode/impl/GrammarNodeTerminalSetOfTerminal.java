/*
 * Terminal grammar node that matches one character accepted by any member of a set of terminal
 * nodes. Its iterator flattens the members' iterators into one stream of ranges in set order,
 * using lookahead so that hasNext is a plain field read. The setter rejects any member whose
 * isTerminal is false. The string forms delegate to each member's own text.
 */
package net.sf.pelvitec.kernelgenerator.entity.grammarnode.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import net.sf.pelvitec.kernelgenerator.entity.grammarnode.AbstractTerminalNode;
import net.sf.pelvitec.kernelgenerator.entity.grammarnode.IGrammarNode;
import net.sf.pelvitec.parser.entity.data.TerminalCharRange;

/**
 * Used to define a rule alternative that parse a single terminal character matched by one of a set of terminal nodes.
 */

public class GrammarNodeTerminalSetOfTerminal extends AbstractTerminalNode {

    /**
     * Each element must report isTerminal; members may themselves be set nodes, since only their
     * terminal-values iterators are used.
     */
    private Set<IGrammarNode> setOfTerminalNode;

    /**
     * Lookahead iterator: next holds the range to hand out, and hasNext says whether it is valid.
     * setNext refills both after every step.
     */
    private class TerminalValuesIterator implements Iterator<TerminalCharRange> {
        private final Iterator<IGrammarNode> setIterator;
        private Iterator<TerminalCharRange> terminalValueIterator;
        private boolean hasNext; // a next terminal char range is available
        private TerminalCharRange next;

        public TerminalValuesIterator() {
            setIterator = setOfTerminalNode.iterator();

            // Priming here pulls the first member's iterator, and its first range, as soon as the
            // iterator is constructed.
            setNext();
        }

        @Override
        public boolean hasNext() {
            return hasNext;
        }

        @Override
        public TerminalCharRange next() {
            if (!hasNext) {
                throw new NoSuchElementException();
            }

            // The buffered range is saved before setNext overwrites next with the following one.
            TerminalCharRange result = next;

            setNext();

            return result;
        }

        /**
         * Loops until it either finds a range or runs out of members, skipping any member whose
         * iterator is empty. For example, a set of a 'a' node, an empty set node and a '0'-'9'
         * node yields (97, 97) and then (48, 57).
         */
        private void setNext() {
            boolean done = false;

            do {
                // terminalValueIterator is null only before the first member has been taken.
                if (terminalValueIterator != null && terminalValueIterator.hasNext()) {
                    next = terminalValueIterator.next();
                    hasNext = true;
                    done = true;
                } else {
                    // This moves to the next member's fresh iterator and loops again, so empty
                    // members are skipped.
                    if (setIterator.hasNext()) {
                        IGrammarNode grammarNode = setIterator.next();
                        terminalValueIterator = grammarNode.terminalValuesIterator();
                    } else {
                        hasNext = false;
                        done = true;
                    }
                }
            } while (!done);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public GrammarNodeTerminalSetOfTerminal() {
    }

    /**
     * @param setOfTerminalNode
     *            set of terminal; each element of the set is a subclass of AbstractTerminalNode
     */
    public void setSetOfTerminalNode(Set<IGrammarNode> setOfTerminalNode) {

        // Every element is checked before assignment, so when an IllegalArgumentException is
        // thrown, the previously held set stays in place.
        for (IGrammarNode grammarNode : setOfTerminalNode) {
            if (!grammarNode.isTerminal()) {
                throw new IllegalArgumentException("set of terminal element is not a terminal");
            }
        }

        this.setOfTerminalNode = setOfTerminalNode;
    }

    //**************************************************************************************
    // Terminal

    @Override
    public Iterator<TerminalCharRange> terminalValuesIterator() {
        return new TerminalValuesIterator();
    }

    @Override
    public String valueToString() {
        StringBuilder stringBuilder = new StringBuilder();

        // The cast assumes each element is an AbstractTerminalNode, as the setter's parameter
        // documentation requires; the value texts are joined with no separator.
        for (IGrammarNode grammarNode : setOfTerminalNode) {
            AbstractTerminalNode abstractTerminalNode = (AbstractTerminalNode) grammarNode;
            stringBuilder.append(abstractTerminalNode.valueToString());
        }

        return stringBuilder.toString();
    }

    //**************************************************************************************
    // Object

    @Override
    public String toDefinitionString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(nonTerminalToString());
        stringBuilder.append(" : [");
        stringBuilder.append(valueToString());
        stringBuilder.append(']');
        stringBuilder.append(matchClassToString());

        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(super.toString());
        stringBuilder.append(" : ");

        // Uses each member's full toString, each followed by a space, so the output ends with a
        // space before the match class text.
        for (IGrammarNode grammarNode : setOfTerminalNode) {
            stringBuilder.append(grammarNode.toString());
            stringBuilder.append(' ');
        }

        stringBuilder.append(matchClassToString());

        return stringBuilder.toString();
    }

}
