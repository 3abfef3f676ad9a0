/*
 * Matches a feature's value by equality against one stored value, and writes that value as a
 * "value-style-mapper" object.
 */
package com.jhlabs.map.style;

import com.jhlabs.map.Feature;
import com.jhlabs.map.MapWriter;

public class ValueStyleMapper implements StyleMapper {
	private Object value;

	public void setValue( Object value ) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean matchStyle( Feature f, Object value ) {
		try {
			// A null incoming value throws here and gives false; a null stored value gives false
			// for any non-null input.
			return value.equals( this.value );
		}
		catch (Exception e) {
			return false;
		}
	}

	public void write( MapWriter out ) {
		out.startObject( "value-style-mapper" );
		out.writeAttribute( "value", value );
		out.endObject();
	}

	public String toString() {
		return "Value";
	}
}
