package com.daltevex.common.selection;

import java.util.EventObject;

/**
 * The change of a single selection; its source is the selection.
 */
public class SingleSelectionEvent<T> extends EventObject {

    public SingleSelectionEvent(MutableSingleSelection<T> source) {
        super(source);
    }
}
