package com.jhlabs.map;

import com.jhlabs.map.geom.Geometry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

/**
 * A map feature: geometry in map units, a style, display states, a parent and children, and named
 * attributes.
 */
public interface Feature extends MapWritable, MapObject {

		/* Feature Interface --------------------------------------------------- */

	/**
	 * Returns a clone of this component.
	 */

	public Object clone();

	/**
	 * Set this component's geometry.
	 */

	public void setGeometry( Geometry geometry );

	/**
	 * Returns the associated geometry object. The Geometry uses map unit coordinates.
	 */

	public Geometry getGeometry();
	
	/**
	 * Set this component's transform.
	 */

	public void setTransform( AffineTransform transform );
	
	/**
	 * Returns the transform used to change the component's coordinate system.
	 */

	public AffineTransform getTransform();

	/**
	 * Paints the component into the graphics object. Requires the MapPainter
	 * to provide projections for drawing the component;
	 */

	public void paint( Graphics2D g, MapPainter painter, Color overrideColor );

	/**
	 * Same as the paint above, but with the style given explicitly.
	 */
	public void paint( Graphics2D g, MapPainter painter, FeatureStyle style, Color overrideColor );

	public void interactiveTransform( Graphics2D g, MapPainter painter, AffineTransform transform, HitInfo hitInfo, int dx, int dy );
	
	public void ghost( Graphics2D g, MapPainter painter, AffineTransform transform, int handle );

	public void highlight( Graphics2D g, MapPainter painter );

	public void transform( MapPainter painter, AffineTransform transform, HitInfo hitInfo, int dx, int dy );

	/**
	 * Transforms the component by the given transform.
	 */

	public void transform( AffineTransform transform, int handle );
	
	/**
	 * Returns the Feature's reference point.
	 */

	public Point2D getReferencePoint();
	
	/**
	 * Unlike getProjectedBoundingBox, this returns a floating-point rectangle and needs no
	 * MapPainter.
	 */
	public Rectangle2D getBounds();

	/**
	 * Returns the bounding box the component uses in the Map's output
	 * coordinate system.
	 */

	public Rectangle getProjectedBoundingBox( MapPainter painter );

	/**
	 * Sets the selection state.
	 */

	public void setSelected( boolean selected );

	public boolean isSelected();

	/**
	 * Sets the visibility state.
	 */

	public void setVisible( boolean visible );

	public boolean isVisible();

	public void setSelectable( boolean selectable );

	public boolean isSelectable();

	public void setPrintable( boolean printable );

	public boolean isPrintable();

	public void setLocked( boolean locked );

	public boolean isLocked();

	public void setObjectID( Object id );

	public Object getObjectID();

	/**
	 * Point hit test that returns hit details, where the overload below takes an area and returns
	 * an int.
	 */
	public HitInfo hitTest( int x, int y, MapPainter painter );

	public int hitTest( Rectangle aoi, MapPainter painter );

	/**
	 * Returns true if the geometry intersects with the given rectangle. This will
	 * be used for finding all components within a given area of interest. The
	 * rectangle is in map unit coordinates.
	 */

	public boolean intersects( Rectangle2D aoi );

	/**
	 * Set the component's relative style.
	 */

	public void setStyle( FeatureStyle style );

	/**
	 * Returns the component's relative style.
	 */

	public FeatureStyle getStyle();
	
	/**
	 * Separate from getStyle, which returns the relative style set through setStyle.
	 */
	public FeatureStyle getActualStyle();

	public void doubleClick( MapView view );

	public void editProperties( MapView view );

	public Component getCustomizer();

	/**
	 * Set the component's parent object. In order to deal with components
	 * that may be positioned relative to other components, hierarchical
	 * relationships are created. Theme components or components within Groups
	 * are examples of parent objects.
	 */

	public void setParent( MapObject parent );

	/**
	 * Returns the parent object.
	 */

	public Feature getParent();

	/**
	 * Child features, as used by Groups and themes.
	 */
	public void addFeature( Feature feature );

	public void removeFeature( Feature feature );

	public Enumeration getFeatures();

	/**
	 * Returns the Layer where this component is currently located.
	 * This value is maintained by the Layer and may not be valid if the component
	 * is being moved between layers.
	 */

	public Layer getLayer();

	/**
	 * Returns the Map where this component is currently located.
	 * This value is maintained by the Layer and may not be valid if the component
	 * is being moved between Maps.
	 */

	public Map getMap();

	/**
	 * Each call returns a type name as a String.
	 */
	public String getType();

	/**
	 * Writes the component's data to a Layer file.
	 */

	public void write( MapWriter writer );

	/**
	 * Attributes can be set as one object or by name, one at a time.
	 */
	public void setAttributes( Object attributes );

	public Object getAttributes();

	public Object getAttribute( String name );

	public void setAttribute( String name, Object value );

	/**
	 * Returns the link as a String, not a URL.
	 */
	public String getLinkURL();
	
}
