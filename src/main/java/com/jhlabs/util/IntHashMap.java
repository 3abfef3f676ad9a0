package com.jhlabs.util;

import java.util.HashMap;

/**
 * A map from int keys to objects.
 */
public class IntHashMap {
	private HashMap map = new HashMap();

	public Object put(int key, Object value) {
		return map.put(Integer.valueOf(key), value);
	}

	public Object get(int key) {
		return map.get(Integer.valueOf(key));
	}
}
