/*
 * Decides whether a feature's value lies in the half-open range from value1 up to but not
 * including value2, comparing numerically for Number values and lexicographically for String
 * values. It writes both bounds out as a "range-style-mapper" object.
 */
package com.jhlabs.map.style;

import com.jhlabs.map.Feature;
import com.jhlabs.map.MapWriter;

/**
 * Matches values with value1 <= value < value2
 */
public class RangeStyleMapper implements StyleMapper {
	private Object value1, value2;

	public void setValue1( Object value1 ) {
		this.value1 = value1;
	}

	public Object getValue1() {
		return value1;
	}

	public void setValue2( Object value2 ) {
		this.value2 = value2;
	}

	public Object getValue2() {
		return value2;
	}

	public boolean matchStyle( Feature f, Object value ) {
		try {
			if ( value instanceof Number ) {
				double v = ( (Number) value ).doubleValue();
				// If a bound is not a Number, the cast throws and the catch below turns it into a
				// non-match.
				double dValue1 = ( (Number) value1 ).doubleValue();
				double dValue2 = ( (Number) value2 ).doubleValue();
				return dValue1 <= v && v < dValue2;
			} else if ( value instanceof String ) {
				String s = (String) value;
				String sValue1 = (String) value1;
				String sValue2 = (String) value2;
				// For example, with bounds "b" and "d", "b" and "c" match but "d" does not.
				return sValue1.compareTo( s ) <= 0 && sValue2.compareTo( s ) > 0;
			}
		}
		catch (Exception e) {}
		// Values that are neither Number nor String, null values, and bounds of the wrong type all
		// end here as false.
		return false;
	}

	public void write( MapWriter out ) {
		out.startObject( "range-style-mapper" );
		out.writeAttribute( "value1", value1 );
		out.writeAttribute( "value2", value2 );
		out.endObject();
	}

	public String toString() {
		return "Ranges";
	}
}
