package com.jhlabs.map;

/**
 * MapWritable is an interface that must be supported by a class
 * if that class is to save information to an output stream.
 * 
 */
public interface MapWritable {
	/**
	 * Implementations write themselves through out, pairing every startObject with an endObject.
	 */
	public void write(MapWriter out);
}
