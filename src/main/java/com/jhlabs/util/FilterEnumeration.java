/*
 * Yields only the elements of another Enumeration that pass a Predicate, fetching lazily.
 * hasMoreElements reads ahead to the next passing element and holds it until nextElement hands it
 * out.
 */
package com.jhlabs.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An Enumeration yielding only the elements of another Enumeration which pass a Predicate.
 */
public class FilterEnumeration implements Enumeration {
	private Enumeration source;
	private Predicate predicate;
	private Object next;
	private boolean hasNext;

	public FilterEnumeration(Enumeration source, Predicate predicate) {
		this.source = source;
		this.predicate = predicate;
	}

	public boolean hasMoreElements() {
		// Repeated calls skip nothing, since the loop stops once an element is held.
		while (!hasNext && source.hasMoreElements()) {
			Object o = source.nextElement();
			if (predicate.evaluate(o)) {
				next = o;
				hasNext = true;
			}
		}
		return hasNext;
	}

	public Object nextElement() {
		if (!hasMoreElements())
			throw new NoSuchElementException();
		Object o = next;
		// Clearing the held element makes the next hasMoreElements call read ahead again.
		next = null;
		hasNext = false;
		return o;
	}
}
