package net.sf.pelvitec.parser.entity.parsenode.data;

/**
 * Data holding a string value, such as the text of a string token.
 */
public class StringValueData implements IParseNodeData {

    private final String value;

    public StringValueData(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the value itself, null included, so the node data prints as its bare text.
        return value;
    }
}
