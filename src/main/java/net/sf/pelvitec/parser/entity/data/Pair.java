/*
 * Holds two values of any two types in final fields set once by the constructor; being
 * Serializable, it can only be serialized when both members are serializable too.
 */
package net.sf.pelvitec.parser.entity.data;

import java.io.Serializable;

/**
 * Two values held together.
 */
public class Pair<A, B> implements Serializable {
    private static final long serialVersionUID = 1828263788738409564L;

    private final A memberA;
    private final B memberB;

    public Pair(A memberA, B memberB) {
        this.memberA = memberA;
        this.memberB = memberB;
    }

    public A getMemberA() {
        return memberA;
    }

    public B getMemberB() {
        return memberB;
    }
}
