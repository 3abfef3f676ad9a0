package com.jhlabs.util;

/**
 * A test that an object either passes or fails.
 */
public interface Predicate {
	boolean evaluate(Object object);
}
