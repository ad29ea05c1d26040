package net.sf.pelvitec.parser.service;

/**
 * String builder that can also indent a block of lines.
 */
public class ExStringBuilder {

    private final StringBuilder builder = new StringBuilder();

    public ExStringBuilder append(String string) {
        builder.append(string);
        return this;
    }

    public ExStringBuilder append(int value) {
        builder.append(value);
        return this;
    }

    public ExStringBuilder append(char character) {
        builder.append(character);
        return this;
    }

    /**
     * Appends the text with each of its lines preceded by tabulations.
     *
     * @param numberOfTabulation
     *            the number of tabulations before each line
     * @param text
     *            the text, lines separated by '\n'
     * @return this
     */
    public ExStringBuilder appendTabulate(int numberOfTabulation, String text) {
        boolean lineStart = true;
        for (int index = 0; index < text.length(); index++) {
            final char character = text.charAt(index);
            // Tabs go only before the first character of a line, so an empty line gets none and a
            // text ending with '\n' leaves no trailing tabs.
            if (lineStart && character != '\n') {
                for (int count = 0; count < numberOfTabulation; count++) {
                    builder.append('\t');
                }
            }
            builder.append(character);
            // For appendTabulate(2, "a\n\nb") this gives "\t\ta\n\n\t\tb".
            lineStart = character == '\n';
        }
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
