package com.jhlabs.map;

import com.jhlabs.map.geom.DTransform;
import com.jhlabs.map.proj.Projection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
 * The MapPainter is an image painter for all the layers of a map.
 */

public interface MapPainter {

	/**
	 * Bit flags combined in getChangedFlags(); ANY_CHANGED is 7, all three bits.
	 */
	public final static int VIEW_CHANGED = 1 << 0;
	public final static int SIZE_CHANGED = 1 << 1;
	public final static int PROJECTION_CHANGED = 1 << 2;
	public final static int ANY_CHANGED = VIEW_CHANGED | SIZE_CHANGED | PROJECTION_CHANGED;
	/**
	 * Plain values rather than bit flags. INTERACTIVE is 0, so it has to be compared with == and
	 * cannot be tested with a mask.
	 */
	public final static int INTERACTIVE = 0;
	public final static int QUALITY = 1;

	/**
	 * Get the window viewport.
	 */
	public MapViewport getViewport();
	
	/**
	 * Get the size of the view in pixels.
	 */
	public Dimension getViewSize();

	/**
	 * Get the image observer.
	 */
	public ImageObserver getImageObserver();

	/**
	 * Get the map.
	 */
	public Map getMap();

	/**
	 * Get the projection.
	 */
	public Projection getProjection();

	/**
	 * Get the projection transformation.
	 */
	public DTransform getTransform();

	/**
	 * Get the view transformation.
	 */
	public DTransform getViewTransform();
				
	/**
	 * Get the logical view bounds.
	 */
	public Rectangle2D getViewBounds();

	/**
	 * Test whether the map is a world map.
	 */
	public boolean isWorldMap();

	/**
	 * Get the component on which the painter is drawing.
	 */
	public Component getComponent();

	/**
	 * Transform a point in logical coordinates to screen coordinates.
	 */
	public void transform(Point2D.Double src, Point2D.Double dest);

	/**
	 * Transform a rectangle in logical coordinates to screen coordinates.
	 */
	public Rectangle transform(Rectangle2D lrect);

	/**
	 * Transform a rectangle in screen coordinates to logical coordinates.
	 */
	public Rectangle2D inverseTransform(Rectangle2D srect);

	/**
	 * Transform a point in screen coordinates to logical coordinates.
	 */
	public void inverseTransform(Point2D.Double src, Point2D.Double dest);

	/**
	 * The scales return different ratios and are not interchangeable. Any may be used with
	 * getResolution() or getLogicalResolution() to convert between logical and screen units.
	 */
	public boolean isPrinting();
	public int getRenderType();
	public int getChangedFlags();
	public int getResolution();
	public int getLogicalResolution();
	public int getHitRadius();
	public double getScale();
	public double getMetresScale();
	public double getPixelScale();
	public Color getSelectionColor();
	public BufferedImage getImage();

}
