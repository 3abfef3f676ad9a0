/*
 * Declares the test a style mapper applies to a feature's value and, through MapWritable, how it
 * is written out.
 */
package com.jhlabs.map.style;

import com.jhlabs.map.Feature;
import com.jhlabs.map.MapWritable;

public interface StyleMapper extends MapWritable {
	public boolean matchStyle( Feature f, Object value );
}
