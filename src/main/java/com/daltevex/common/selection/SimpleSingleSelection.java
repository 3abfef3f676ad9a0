/*
 * Holds one value, with null meaning none; setSelected fires a SingleSelectionEvent to the
 * listeners only when the new value differs by equals.
 */
package com.daltevex.common.selection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Default single selection: setting a different value fires one event to every listener.
 */
public class SimpleSingleSelection<T> implements MutableSingleSelection<T> {

    private final List<SingleSelectionListener<T>> listeners = new ArrayList<>();
    private T selected;

    @Override
    public T getSelected() {
        return selected;
    }

    @Override
    public void setSelected(T selected) {
        // Objects.equals treats two nulls as equal, so clearing an empty selection fires nothing.
        if (!Objects.equals(this.selected, selected)) {
            this.selected = selected;
            SingleSelectionEvent<T> event = new SingleSelectionEvent<>(this);
            // A copy is iterated, so listeners may add listeners while they are being told.
            for (SingleSelectionListener<T> listener : new ArrayList<>(listeners)) {
                listener.selectionChanged(event);
            }
        }
    }

    @Override
    public boolean isActive() {
        // A null value counts as no selection.
        return selected != null;
    }

    @Override
    public void addSingleSelectionListener(SingleSelectionListener<T> listener) {
        listeners.add(listener);
    }
}
