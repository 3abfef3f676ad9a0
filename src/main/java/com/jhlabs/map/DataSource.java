/*
 * Contract for a serializable source of map features: connect and disconnect bracket access,
 * loadData and getFeatures take a layer, map, bounds, painter and status display, and an optional
 * customizer component edits its settings.
 */
package com.jhlabs.map;

import com.jhlabs.app.StatusDisplay;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Enumeration;

public interface DataSource extends Serializable
{

	public void connect();

	public void disconnect();

	
	public void loadData(Layer layer, Map map, Rectangle2D bounds, MapPainter painter, StatusDisplay statusDisplay);

	
	public Enumeration getFeatures(Layer layer, Map map, Rectangle2D bounds, MapPainter painter, StatusDisplay statusDisplay);

	
	public boolean hasCustomizer();

	
	public Component getCustomizer();

}
