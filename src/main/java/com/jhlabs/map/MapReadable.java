package com.jhlabs.map;

/**
 * Interface that enables objects to perform their own cleanup
 * after being read from a file stream.
 * @see MapReader#read
 */

public interface MapReadable {
	/**
	 * Notifies the object that reading has finished.
	 */
	public void postRead(MapReader reader);
}
