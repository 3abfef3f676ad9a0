package com.daltevex.common.selection;

/**
 * A selection holding at most one value, which tells its listeners when the value changes.
 */
public interface MutableSingleSelection<T> {

    T getSelected();

    void setSelected(T selected);

    /**
     * True when a value is selected.
     */
    boolean isActive();

    void addSingleSelectionListener(SingleSelectionListener<T> listener);
}
