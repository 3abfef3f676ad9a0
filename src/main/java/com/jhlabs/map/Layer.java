package com.jhlabs.map;

import com.jhlabs.app.StatusDisplay;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;

/**
 * A collection of map objects.
 */
public interface Layer extends MapObject, MapWritable {
	
	/**
	 * Set the name for this layer.
	 */
	public void setName(String s);
	
	/**
	 * Get the name for this layer
	 */
	public String getName();
	
	/**
	 * Set the map for this layer.
	 */
	public void setMap(Map map);
	
	/**
	 * Get the map for this layer.
	 */
	public Map getMap();
	
	/**
	 * Set the coordinate system for this layer.
	 */
	public void setCoordinateSystem(CoordinateSystem coordinateSystem);
	
	/**
	 * Get the coordinate system for this layer.
	 */
	public CoordinateSystem getCoordinateSystem();
	
	/**
	 * Set the online state for this layer.
	 */
	public void setOnline(boolean b);
	
	/**
	 * Get the online state for this layer.
	 */
	public boolean isOnline();
	
	/**
	 * Set the data url for this layer.
	 */
	public void setDataURL(URL dataURL);
	
	/**
	 * Get the data url for this layer.
	 */
	public URL getDataURL();
	
	/**
	 * Set the data source for this layer.
	 */
	public void setDataSource(DataSource dataSource);
	
	/**
	 * Get the data source for this layer.
	 */
	public DataSource getDataSource();
	
	/**
	 * Set the attribute data source for this layer.
	 */
	public void setAttributeDataSource(AttributeDataSource dataSource);
	
	/**
	 * Get the attribute data source for this layer.
	 */
	public AttributeDataSource getAttributeDataSource();
	
	/**
	 * Set the opacity for this layer.
	 */
	public void setOpacity(float opacity);
	
	/**
	 * Get the opacity for this layer.
	 */
	public float getOpacity();
	
	/**
	 * Set the compositing mode for this layer.
	 */
	public void setComposite(int compositing);
	
	/**
	 * Get the compositing mode for this layer.
	 */
	public int getComposite();
	
	/**
	 * Paint this layer being careful of compositing.
	 */
	public void paint(Graphics2D g, MapPainter painter, Color selectionColor);
	
	/**
	 * Paint a layer being careful of compositing.
	 */
	public void paintLayer(Graphics2D g, MapPainter painter, Color selectionColor);
	
	/**
	 * Find which feature is the head of all those at a given screen position.
	 */
	public Feature findFeature(int screenX, int screenY, MapPainter painter);
	
	/**
	 * Find which features are at a given screen position.
	 */
	public Enumeration findFeaturesAt(int screenX, int screenY, MapView view);
	
	/**
	 * Find features inside or intersecting a given screen rectangle.
	 */
	public Enumeration findFeaturesIn(Rectangle rect, MapView view);
	
	/**
	 * Reload the data for this layer, reporting status to the given status display.
	 */
	public void reload(Map map, Rectangle2D bounds, MapPainter painter, StatusDisplay status);
	
	/**
	 * Unload this layer
	 */
	public void unload();
	
	/**
	 * Get an icon for this layer.
	 */
	public Icon getIcon();
	
	/**
	 * Get a customizer for this layer.
	 */
	public Component getCustomizer();
	
	/**
	 * Write this layer to a stream.
	 */
	public void write(MapWriter out);
	
	/**
	 * Set all of the effects set for this layer.
	 */
	public void setEffects(Vector effects);
	
	/**
	 * Get all of the effects set for this layer.
	 */
	public Vector getEffects();
	
	/**
	 * Set this layer visible.
	 */
	public void setVisible(boolean b);
	
	/**
	 * Is this layer visible?
	 */
	public boolean isVisible();
	
	/**
	 * Set this layer selectable.
	 */
	public void setSelectable(boolean b);
	
	/**
	 * Is this layer selectable?
	 */
	public boolean isSelectable();
	
	/**
	 * Set this layer printable.
	 */
	public void setPrintable(boolean b);
	
	/**
	 * Is this layer printable?
	 */
	public boolean isPrintable();
	
	/**
	 * Set this layer locked.
	 */
	public void setLocked(boolean b);
	
	/**
	 * Is this layer locked?
	 */
	public boolean isLocked();
	
	/**
	 * Set this layer threadable.
	 */
	public void setThreadable(boolean b);
	
	/**
	 * Is this layer threadable?
	 */
	public boolean isThreadable();
	
	/**
	 * Set this layer animated.
	 */
	public void setAnimated(boolean b);
	
	/**
	 * Is this layer animated?
	 */
	public boolean isAnimated();
	
	/**
	 * Set the scale below which this layer is not visible
	 * @see #setMaxScale(double)
	 */
	public void setMinScale(double scale);
	
	/**
	 * Get the scale below which this layer is not visible
	 */
	public double getMinScale();
	
	/**
	 * Set the scale above which this layer is not visible
	 * @see #setMinScale(double)
	 */
	public void setMaxScale(double scale);
	
	/**
	 * Get the scale above which this layer is not visible
	 */
	public double getMaxScale();
	
	/**
	 * Set the layer specific style for this layer.
	 * @param style the style for this layer
	 */
	public void setStyle(FeatureStyle style);
	
	/**
	 * Get the layer specific style for this layer i.e. the one for the layer itself not its contents.
	 */
	public FeatureStyle getStyle();
	
	/**
	 * Get the style for this layer.
	 */
	public FeatureStyle getActualStyle();
	
	/**
	 * Get the bounding box of this layer.
	 */
	public Rectangle2D getBounds();
	
	/**
	 * Add a feature to this layer.
	 */
	public void addFeature(Feature g);
	
	/**
	 * Remove a feature from this layer.
	 */
	public void removeFeature(Feature g);
	
	/**
	 * Remove all features from this layer.
	 */
	public void removeAllFeatures();
	
	/**
	 * Set all of the features in this layer.
	 */
	public void setContents(Vector contents);
	
	/**
	 * Get all of the features in this layer.
	 */
	public Vector getContents();
	
	/**
	 * Get an enumeration of all of the features in this layer.
	 */
	public Enumeration getFeatures();
	
	/**
	 * Get the number of features in this layer.
	 */
	public int getNumFeatures();
	
	/**
	 * Create a memento to save the state of this layer.
	 */
	public Memento getMemento();
	
	/**
	 * Get the default style for this layer that will be applied to
	 * all features being loaded.
	 */
	public FeatureStyle getDefaultStyle();
	
	/**
	 * Called when the view changes.
	 */
	public void viewChanged(int panOnly);
}
