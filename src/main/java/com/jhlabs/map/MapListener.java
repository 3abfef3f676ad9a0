package com.jhlabs.map;

import java.util.EventListener;

/**
 * Receives MapEvents from a map whose type field gives the change.
 */
public interface MapListener extends EventListener {

	/**
	 * This method is called whenever an MapEvent occurs.
	 *
	 * @param e     MapEvent
	 */
	public abstract void mapChanged(MapEvent e);

}
