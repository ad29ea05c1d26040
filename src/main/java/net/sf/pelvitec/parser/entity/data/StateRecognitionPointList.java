/*
 * Holds the recognition points of one state in a list of its own.
 */
package net.sf.pelvitec.parser.entity.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The recognition points of one state.
 */
public class StateRecognitionPointList implements Serializable {
    private static final long serialVersionUID = 7006218296152361695L;

    private final List<ParserDataRecognitionPoint> list;

    public StateRecognitionPointList(List<ParserDataRecognitionPoint> list) {
        // Copying keeps later changes to the caller's list away from this object; a null list
        // throws NullPointerException.
        this.list = new ArrayList<ParserDataRecognitionPoint>(list);
    }

    public List<ParserDataRecognitionPoint> getList() {
        return list;
    }
}
