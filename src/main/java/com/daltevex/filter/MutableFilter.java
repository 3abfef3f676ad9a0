package com.daltevex.filter;

/**
 * A filter whose excluded items can be changed.
 */
public interface MutableFilter<T> extends Filter<T> {

    void setExcluded(T item, boolean excluded);
}
