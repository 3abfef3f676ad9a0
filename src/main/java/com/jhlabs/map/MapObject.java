package com.jhlabs.map;

/**
 * An object that can be attached to a map.
 */

public interface MapObject {
	/**
	 * Get the map for this object.
	 *
	 * @return            map, null if not on map
	 */
	public Map getMap();

	/**
	 * Get the layer for this object.
	 *
	 * @return            layer, null if not on layer
	 */
	public Layer getLayer();
}
