package com.daltevex.filter;

/**
 * Decides which items (rows) are kept.
 */
public interface Filter<T> {

    boolean accept(T item);
}
