/*
 * Declares a serializable source of feature attributes, which can be read as a whole or by name
 * and written by name, with connect and disconnect hooks.
 */
package com.jhlabs.map;

import java.io.Serializable;

public interface AttributeDataSource extends Serializable {
	void connect();

	Object[] getAttributeDefns();
	Object[] getAttributes(Feature feature);
	Object getAttribute(Feature feature, String name);
	void setAttribute(Feature feature, String name, Object value);

	void disconnect();
}
