package net.sf.pelvitec.parser.entity.parsenode.data;

/**
 * Data of a parse node that no match manager gave data to.
 */
public final class NullParseNodeData implements IParseNodeData {

    /** singleton: a node without data holds this instance */
    public static final NullParseNodeData INSTANCE = new NullParseNodeData();

    /**
     * Private, so INSTANCE stays the only instance and can be compared by identity.
     */
    private NullParseNodeData() {
    }

    @Override
    public String toString() {
        return "no data";
    }
}
