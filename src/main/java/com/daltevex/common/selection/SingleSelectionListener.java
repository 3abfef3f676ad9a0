package com.daltevex.common.selection;

/**
 * Told when the value of a single selection changes.
 */
public interface SingleSelectionListener<T> {

    void selectionChanged(SingleSelectionEvent<T> event);
}
