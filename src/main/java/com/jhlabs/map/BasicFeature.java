package com.jhlabs.map;

import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Geometry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * This class encapsulates a map feature. The current implementation is
 * intended for relatively small vector point and line based features, such
 * as the contours or village boundaries found in a land survey map.
 */

public abstract class BasicFeature implements Feature, Cloneable, Serializable {

    /**
     * Fixed serial version; changing it makes previously serialised features unreadable.
     */
    static final long serialVersionUID = 7206704441479637645L;

    protected FeatureStyle style;
    protected Geometry geometry;
    private MapObject parent;
    private boolean printable = true;
    private boolean locked    = false;
    private boolean selectable = true;
    private boolean visible = true;
    private Object objectID = null;
    private Object attributes = null;
    private String linkURL = null;
    /**
     * Transient, so a deserialised feature starts unselected.
     */
    private transient boolean selected = false;
    protected AffineTransform transform;

    public BasicFeature() {
    }

    public BasicFeature(FeatureStyle style) {
        setStyle(style);
    }


    public BasicFeature(Geometry geometry, FeatureStyle style) {
        setGeometry(geometry);
        setStyle(style);
    }

    /**
     * The transform and geometry are copied so the clone can be reshaped independently. Selection
     * and object ID are reset, while style, parent and attributes stay shared by reference.
     */
    public Object clone() {
        try {
            BasicFeature feature = (BasicFeature)super.clone();
            if (transform != null)
                feature.transform = (AffineTransform)transform.clone();
            if (geometry != null)
                feature.geometry = (Geometry)geometry.clone();
            feature.selected = false;
            feature.objectID = null;
            return feature;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new InternalError();
        }
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setTransform(AffineTransform transform) {
        this.transform = transform;
    }

    public AffineTransform getTransform() {
        return transform;
    }

    public void paint(Graphics2D g, MapPainter view) {
        paint(g, view, null);
    }

    public void paint(Graphics2D g, MapPainter view, Color overrideColor) {
        paint(g, view, getStyle(), overrideColor);
    }

    /**
     * During an interactive drag only a ghost is drawn; dx and dy are not used here.
     */
    public void interactiveTransform(Graphics2D g, MapPainter view, AffineTransform t, HitInfo hitInfo, int dx, int dy) {
        ghost(g, view, t, hitInfo.handle);
    }

    public void ghost(Graphics2D g, MapPainter view, AffineTransform t, int handle) {
    }

    public void highlight(Graphics2D g, MapPainter view) {
        Color color = view.getSelectionColor();
        paint(g, view, color);
        Rectangle r = view.transform(getBounds());
        g.setColor(color);
        GrabHandle.drawHandles(g, r, 8);
    }

    public void transform(MapPainter view, AffineTransform t, HitInfo hitInfo, int dx, int dy) {
        transform(t, hitInfo.handle);
    }

    /**
     * Only rectangular geometry is reshaped: the grabbed handle's point is mapped through t and
     * written back; no handle or all of them (a drag inside) moves the whole rectangle. Any other
     * geometry is left unchanged.
     */
    public void transform(AffineTransform t, int handle) {
        if (geometry instanceof Rectangle2D && (handle == GrabHandle.NONE || handle == GrabHandle.ALL)) {
            transformBounds((Rectangle2D)geometry, t);
        } else if (geometry instanceof Rectangle2D) {
            DPoint p = GrabHandle.getHandle(handle, (Rectangle2D)geometry);
            t.transform(p, p);
            GrabHandle.setHandle(handle, p.x, p.y, (Rectangle2D)geometry);
        }
    }

    /**
     * Returns the reference point of the feature's geometry.
     */
    public Point2D getReferencePoint() {
        return geometry.getReferencePoint();
    }

    /**
     * Returns the bounding rectangle. The user should clone this
     * rectangle because it may be a reference to one that the
     * feature uses internally.
     */
    public Rectangle2D getBounds() {
        return geometry.getBounds2D();
    }

    public Rectangle getProjectedBoundingBox(MapPainter view) {
        // Grown by 5 pixels on each side, so a 10x10 box becomes 20x20 and hits near the edges
        // still count.
        Rectangle r = view.transform(getBounds());
        r.grow(5, 5);
        return r;
    }

    /**
     * Sets the state of this object to selected. 
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    /**
     * Returns true if this object is selected. 
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Allows the feature to display on map or not
     */
    public void setVisible(boolean b) {
    	this.visible = b;
    }

    /**
     * Returns true if the feature is displayed on the map.
     */
    public boolean isVisible() {
    	return visible;
    }
    
    /**
     * Set the feature to allow selection.
     */
    public void setSelectable(boolean b) {
        this.selectable = b;
    }

    /**
     * Return true if feature can be selected.
     */
    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Sets whether a feature should be printed.
     */
    
    public void setPrintable(boolean b) {
        printable = b;
    }
    
    /**
     * Returns true if feature should be printed.
     */
    public boolean isPrintable() {
        return printable;
    }

    /**
     *  Set the feature to allow moving
     */
    public void setLocked(boolean b) {
        locked = b;
    }

    /**
     *  Return true if feature can be moved
     */
    public boolean isLocked() {
        return locked;
    }

    public void setObjectID(Object id) {
        objectID = id;
    }

    public Object getObjectID() {
        return objectID;
    }
    
    /**
     * Hit tests the feature's projected bounding box and its handles.
     *
     * @param x the x coordinate on the screen
     * @param y the y coordinate on the screen
     * @param view the painter used to project the feature
     * @return the hit handle, or null if the point is outside the feature
     */
    public HitInfo hitTest(int x, int y, MapPainter view) {
        // The 5-pixel margin is removed again before handles are searched, so handles sit on the
        // true projected bounds.
        Rectangle r = getProjectedBoundingBox(view);
        if (r.contains(x, y)) {
            r.grow(-5, -5);
            int h = GrabHandle.findHandle(x, y, r, 8);
            // A point inside the box but on no handle still counts as a hit, reported with handle
            // ALL.
            if (h == 0)
                h = GrabHandle.ALL;
            return new HitInfo(0, h);
        }
        return null;
    }

    /**
     * Returns ATT_SIZE if the feature on the screen is entirely
     * within the selection rectangle.
     */
    public int hitTest(Rectangle r, MapPainter view) {
        Rectangle b = getProjectedBoundingBox(view);
        // Both opposite corners of the grown box must lie in r, so a feature only partly inside is
        // not hit.
        if (r.contains(b.x, b.y) && r.contains(b.x+b.width, b.y+b.height)) {
            return 15; // ATT_SIZE;
        } else {
            return 0; // ATT_NONE
        }
    }
        
    /**
     * Sets the style for the feature. 
     */
    public void setStyle(FeatureStyle style) { 
        this.style = style; 
    }
    
    /**
     * Returns the style for the feature. 
     */
    public FeatureStyle getStyle() {
        // The style falls back from the feature's own, to its layer's, to the map's default. It is
        // null when none of these is reached.
        if (style != null)
            return style;
        
        Layer layer = getLayer();
        if (layer != null) {
            FeatureStyle s = layer.getStyle();
            if (s != null)
                return s;
        }
        Map map = getMap();
        if (map != null) {
            return map.getDefaultStyle();
        } else {
            return null;
        }
    }

    /**
     * If the feature's style is overridden, then this 
     * method returns the actual style for the feature,
     * otherwise it returns null 
     */
    public FeatureStyle getActualStyle() {
        // Unlike getStyle, this has no fallback.
        return style;
    }
    
    public void doubleClick(MapView view) {
        editProperties(view);
    }
    
    /**
     * Override to display a properties editor
     */
    public void editProperties(MapView view) {
    }
    
    /**
     * Override to display inline editor
     */
    public Component getCustomizer() {
        return null;
    }

    public void setParent(MapObject parent) {
        this.parent = parent;
    }
    
    public Feature getParent() {
        // Parents that are not features are reported as null.
        return parent instanceof Feature ? (Feature)parent : null;
    }

    /**
     * Adds a new child to a feature. 
     */
    public void addFeature(Feature feature) {
        // Basic features have no children, so adding or removing one always throws.
        throw new RuntimeException("Attempt to add child to feature");
    }

    /**
     * Removes a child from a feature. 
     */
    public void removeFeature(Feature feature) {
        throw new RuntimeException("Attempt to remove child from feature");
    }

    /**
     * If this feature has children, return an enumeration. Otherwise return null.
     */
    public Enumeration getFeatures() {
        return null;
    }

    public Layer getLayer() {
        // The layer is found through the parent chain. A feature without a parent has no layer, no
        // map, no style fallback and no attribute source.
        if (parent != null) {
            return parent.getLayer();
        } else {
            return null;
        }
    }
    
    public Map getMap() {
        Layer layer = getLayer();
        if (layer != null) {
            return layer.getMap();
        } else {
            return null;
        }
    }

    public String getType() {
        return "Unknown";
    }
    
    /**
     * Transform a bounds in place. 
     */
    public static void transformBounds(Rectangle2D r, AffineTransform t) {
        // All four corners are transformed because rotation or shear can make any of them extreme.
        // The result is the axis-aligned box around them. For example, a unit square at the origin
        // rotated 45 degrees gives x from -0.71 to 0.71 and y from 0 to 1.41.
        double p[] = new double[8];
        double q[] = new double[8];
        double w = r.getWidth();
        double h = r.getHeight();
        double x = r.getX();
        double y = r.getY();
        p[0] = x;
        p[1] = y;
        p[2] = x + w; 
        p[3] = y;
        p[4] = x + w; 
        p[5] = y + h;
        p[6] = x; 
        p[7] = y + h;
        // Four corners as x,y pairs, from p into q.
        t.transform(p, 0, q, 0, 4);
        double maxX = q[0];
        double minX = q[0];
        double maxY = q[1];
        double minY = q[1];
        for (int i = 2; i < 8; i+=2) {
            minX = Math.min(minX, q[i]);
            minY = Math.min(minY, q[i+1]);
            maxX = Math.max(maxX, q[i]);
            maxY = Math.max(maxY, q[i+1]);
        }
        r.setFrame(minX, minY, maxX - minX, maxY - minY);
    }

    public boolean intersects(Rectangle2D r) {
        return r.intersects(getBounds());
    }
    
    public abstract void paint(Graphics2D g, MapPainter view, FeatureStyle style, Color overrideColor);
    
    public void setAttributes(Object attributes) {
        this.attributes = attributes;
    }
    
    public Object getAttributes() {
        return attributes;
    }

    /**
     * Attributes are read through the layer's data source, not the attributes field. The result is
     * null with no layer or no source.
     */
    public Object getAttribute(String name) {
        Layer layer = getLayer();
        if (layer != null) {
        	AttributeDataSource ads = layer.getAttributeDataSource();
        	if (ads != null) {
        		return ads.getAttribute(this, name);
        	}
        }
    	return null;
    }
    
    /**
     * Does nothing without a layer or data source.
     */
    public void setAttribute(String name, Object value) {
        Layer layer = getLayer();
        if (layer != null) {
        	AttributeDataSource ads = layer.getAttributeDataSource();
        	if (ads != null) {
        		ads.setAttribute(this, name, value);
        	}
        }
    }
    
    /**
     * Associate this feature with a URL which can be activated from the map.
     */
    public void setLinkURL(String linkURL) {
    	this.linkURL = linkURL;
    }

    /**
     * Returns the URL associated with this feature or null if no URL is associated.
     */
    public String getLinkURL() {
    	return linkURL;
    }

    public void write(MapWriter out) {
        out.startObject("feature");
        writeAttributes(out);
        out.endObject();
    }
    
    public void writeAttributes(MapWriter out) {
        out.writeAttribute("geometry", geometry);
        if (style != null) {
            // Only the style's code is written, or null if it has none. A feature using an
            // inherited style writes no style attribute.
            out.writeAttribute("style", style.code == null ? null : style.code.toString());
        }
        out.writeAttribute("objectID", getObjectID());
        out.writeAttribute("linkURL", getLinkURL());
    }
}
