package net.sf.pelvitec.generator.entity.grammardefnode;

import net.sf.pelvitec.parser.entity.parsenode.data.IParseNodeData;

/**
 * Parse node data of an identifier of the grammar language.
 */
public final class IdDef implements IParseNodeData {

    private final String identifier;

    /**
     * @param identifier
     *            the identifier text
     */
    public IdDef(String identifier) {
        // Stored as given: neither a null nor an empty identifier is refused.
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return "IdDef " + identifier;
    }
}
