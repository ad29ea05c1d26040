package net.sf.pelvitec.parser.entity.data;

import java.io.Serializable;

/**
 * Inclusive range of terminal character values. Ranges are ordered by first value, then by last
 * value.
 */
public class TerminalCharRange implements Serializable, Comparable<TerminalCharRange> {
    private static final long serialVersionUID = -3011386430417906338L;

    private final int firstValue;
    private final int lastValue;

    /**
     * The two values are not checked. A range whose first value is above its last contains no
     * value.
     */
    public TerminalCharRange(int firstValue, int lastValue) {
        this.firstValue = firstValue;
        this.lastValue = lastValue;
    }

    public int getFirstValue() {
        return firstValue;
    }

    public int getLastValue() {
        return lastValue;
    }

    /**
     * @return true if the value is in this range
     */
    public boolean contains(int value) {
        // Both ends are inclusive: 'a'-'c' contains 'a', 'b' and 'c'.
        return value >= firstValue && value <= lastValue;
    }

    @Override
    public int compareTo(TerminalCharRange other) {
        int result = Integer.compare(firstValue, other.firstValue);
        if (result == 0) {
            result = Integer.compare(lastValue, other.lastValue);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality agrees with compareTo, so ranges behave the same as tree keys and as hash keys.
        return obj instanceof TerminalCharRange && compareTo((TerminalCharRange) obj) == 0;
    }

    @Override
    public int hashCode() {
        // For the range 1 to 2 this gives 33.
        return firstValue * 31 + lastValue;
    }

    /**
     * @return 'a' for one character, 'a'-'z' for a range; a character out of printable ASCII is
     *         written in hexadecimal, 0X0a
     */
    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder(valueToString(firstValue));
        if (lastValue != firstValue) {
            stringBuilder.append('-').append(valueToString(lastValue));
        }
        return stringBuilder.toString();
    }

    private static String valueToString(int value) {
        final String string;
        // Space and 127 fall outside the printable test, so a space is written 0X20 and a newline
        // 0Xa.
        if (value > ' ' && value < 127) {
            string = "'" + (char) value + "'";
        } else {
            string = "0X" + Integer.toHexString(value);
        }
        return string;
    }
}
