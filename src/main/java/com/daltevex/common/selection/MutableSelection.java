package com.daltevex.common.selection;

import java.util.Collection;
import java.util.Set;

/**
 * A selection holding any number of values.
 */
public interface MutableSelection<T> {

    Set<T> getSelected();

    void setSelected(Collection<? extends T> selected);
}
