/*
 * Holds a constellation name together with a Vector of stars that starts empty.
 */
package com.jhlabs.map.io;

import java.util.Vector;

class Constellation {
	String name;
	Vector stars = new Vector();

	public Constellation(String name) {
		this.name = name;
	}

}
