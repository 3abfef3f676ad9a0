package com.daltevex.common.selection;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Default selection of several values, kept in the order they were given.
 */
public class SimpleSelection<T> implements MutableSelection<T> {

    private final Set<T> selected = new LinkedHashSet<>();

    @Override
    public Set<T> getSelected() {
        return Collections.unmodifiableSet(selected);
    }

    @Override
    public void setSelected(Collection<? extends T> values) {
        selected.clear();
        selected.addAll(values);
    }
}
