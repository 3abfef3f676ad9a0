package com.daltevex.filter;

import java.util.HashSet;
import java.util.Set;

/**
 * A filter that keeps every item except those excluded; it starts keeping all.
 */
public class SimpleFilter<T> implements MutableFilter<T> {

    private final Set<T> excluded = new HashSet<>();

    @Override
    public boolean accept(T item) {
        return !excluded.contains(item);
    }

    @Override
    public void setExcluded(T item, boolean exclude) {
        if (exclude) {
            excluded.add(item);
        } else {
            excluded.remove(item);
        }
    }
}
