package com.jhlabs.map.layer;

import com.jhlabs.map.AbstractLayer;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.proj.ProjectionException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * A layer drawn from an image buffer the size of the view, which subclasses fill from a mask of the
 * area the projection shows.
 */
public abstract class BufferedImageLayer extends AbstractLayer {
	/**
	 * The buffer, with row 0 and column 0 at the top left of imageBounds.
	 */
	protected transient BufferedImage image;
	/**
	 * The view pixels the buffer covers.
	 */
	protected transient Rectangle imageBounds;

	public BufferedImageLayer() {
	}

	public BufferedImageLayer(String name) {
		super(name);
	}

	/**
	 * Makes a new buffer for the view: opaque in the layer's fill colour (white when it has none)
	 * where the map is shown, and transparent elsewhere. On a world map a pixel is shown when the
	 * projection can invert it to a point on the globe. Returns the pixels the buffer covers.
	 */
	protected Rectangle makeLayerMask(MapPainter view) {
		Dimension size = view.getViewSize();
		Rectangle rect = new Rectangle(0, 0, Math.max(1, size.width), Math.max(1, size.height));
		image = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
		FeatureStyle style = getStyle();
		int rgb = style != null && style.getFillPaint() instanceof Color ? ((Color)style.getFillPaint()).getRGB() : 0xffffffff;
		rgb |= 0xff000000;
		boolean world = view.isWorldMap();
		int[] row = new int[rect.width];
		DPoint in = new DPoint();
		DPoint out = new DPoint();
		for (int y = 0; y < rect.height; y++) {
			for (int x = 0; x < rect.width; x++) {
				boolean inside = true;
				if (world) {
					try {
						in.x = rect.x + x + 0.5;
						in.y = rect.y + y + 0.5;
						view.inverseTransform(in, out);
						inside = Math.abs(out.x) <= 180 && Math.abs(out.y) <= 90;
					} catch (ProjectionException e) {
						inside = false;
					}
				}
				row[x] = inside ? rgb : 0;
			}
			image.setRGB(0, y, rect.width, 1, row, 0, rect.width);
		}
		imageBounds = rect;
		return rect;
	}

	/**
	 * Draws the buffer where it was made; nothing before the first one.
	 */
	public void paintLayer(Graphics2D g, MapPainter view, Color overrideColor) {
		if (image != null)
			g.drawImage(image, imageBounds.x, imageBounds.y, view.getImageObserver());
	}

	public void writeAttributes(MapWriter out) {
		super.writeAttributes(out);
		out.writeAttribute("bounds", bounds);
	}
}
