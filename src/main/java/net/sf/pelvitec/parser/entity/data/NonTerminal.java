package net.sf.pelvitec.parser.entity.data;

import java.io.Serializable;

/**
 * A non terminal of a grammar: its name, its match class simple name, and whether it is a token or
 * a string token. It is the one source of truth for these flags in the parser tables.
 */
public class NonTerminal implements Serializable {
    private static final long serialVersionUID = 6414379310398651651L;

    private final String name;
    private final String matchClassSimpleName;
    private final boolean token;
    private final boolean stringToken;

    /**
     * All four values are fixed here; nothing changes them later.
     */
    public NonTerminal(String name, String matchClassSimpleName, boolean token, boolean stringToken) {
        this.name = name;
        this.matchClassSimpleName = matchClassSimpleName;
        this.token = token;
        this.stringToken = stringToken;
    }

    public String getName() {
        return name;
    }

    public String getMatchClassSimpleName() {
        return matchClassSimpleName;
    }

    public boolean isToken() {
        return token;
    }

    public boolean isStringToken() {
        return stringToken;
    }

    @Override
    public String toString() {
        // Gives only the name, so display code can append a non terminal directly.
        return name;
    }
}
