/*
 * An Enumeration that is always empty: it never has elements, and nextElement always throws.
 */
package com.jhlabs.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An Enumeration with no elements.
 */
public class NullEnumeration implements Enumeration {
	public boolean hasMoreElements() {
		return false;
	}

	public Object nextElement() {
		throw new NoSuchElementException();
	}
}
