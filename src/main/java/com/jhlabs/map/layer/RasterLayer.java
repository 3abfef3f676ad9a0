/*
 * Shows an image stretched over a rectangle in map coordinates, by default the world bounds. On a
 * world map, reload reprojects the image pixel by pixel into the inherited buffer, and the
 * superclass paints that buffer. On any other view, paintLayer draws the image straight into the
 * screen rectangle of its bounds.
 */
package com.jhlabs.map.layer;

import com.jhlabs.app.StatusDisplay;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.proj.ProjectionException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class RasterLayer extends BufferedImageLayer {
	private static Icon icon;
	private BufferedImage layerImage;

	public RasterLayer() {
		setBounds(MapMath.WORLD_BOUNDS);
		setOnline(true);
	}

	public RasterLayer(String name) {
		this(name, null);
	}

	public RasterLayer(String name, BufferedImage layerImage) {
		super(name);
		this.layerImage = layerImage;
		setBounds(MapMath.WORLD_BOUNDS);
		setOnline(true);
	}

	public void setLayerImage(BufferedImage layerImage) {
		this.layerImage = layerImage;
	}

	public BufferedImage getLayerImage() {
		return layerImage;
	}

	public void paintLayer(Graphics2D g, MapPainter view, Color overrideColor) {
		if (view.isWorldMap()) {
			super.paintLayer(g, view, overrideColor);
		} else {
			// No reprojection happens here: the image is only scaled to the bounds' screen
			// rectangle.
			Rectangle r = view.transform(getBounds());
			g.drawImage(layerImage, r.x, r.y, r.width, r.height,
					view.getImageObserver());
		}
	}

	public void reload(Map map, Rectangle2D r, MapPainter view, StatusDisplay status) {
		// Only world maps are reprojected; other views are painted directly from layerImage.
		if (!view.isWorldMap())
			return;

		Dimension size = view.getViewSize();
		// The mask marks the screen pixels the projection covers; its bounding rectangle limits
		// the scan and sets the row offset into the buffer image.
		Rectangle maskBounds = makeLayerMask(view);

		int width = size.width;
		DPoint in = new DPoint();
		DPoint out = new DPoint();
		int minx = maskBounds.x;
		int miny = maskBounds.y;
		int maxx = maskBounds.x + maskBounds.width - 1;
		int maxy = maskBounds.y + maskBounds.height - 1;
		int imageWidth = layerImage.getWidth();
		int imageHeight = layerImage.getHeight();
		double ix = bounds.getMinX();
		double iy = bounds.getMinY();
		double iw = bounds.getWidth();
		double ih = bounds.getHeight();

		width = maxx - minx;
		// One row buffer is reused for every line, read from the buffer image and written back
		// after processing.
		int[] pixels = new int[width];
		for (int y = miny; y < maxy; y++) {
			image.getRGB(0, y - miny, width, 1, pixels, 0, width);
			for (int x = minx; x < maxx; x++) {
				int px = x - minx;
				int alpha = (pixels[px] >> 24) & 0xff;
				// Pixels the mask leaves fully transparent are skipped and keep their value.
				if (alpha == 0)
					continue;

				try {
					in.x = x;
					in.y = y;
					// Each screen pixel is inverse-projected to map coordinates and sampled
					// nearest-neighbour from layerImage.
					view.inverseTransform(in, out);
					if (bounds.contains(out.x, out.y)) {
						// Map x scales linearly to a column, and map y is flipped so the top of
						// bounds is row 0; e.g. bounds -180..180 by -90..90 with a 720 by 360
						// image map (0, 90) to 360.5 and 0.5, so column 360, row 0.
						double srcX = 0.5 + imageWidth * (out.x - ix) / iw;
						double srcY = 0.5 + imageHeight * (ih - out.y + iy) / ih;
						// Clamping keeps edge rounding from indexing past the image.
						if (srcX < 0)
							srcX = 0;
						else if (srcX >= imageWidth)
							srcX = imageWidth - 1;
						if (srcY < 0)
							srcY = 0;
						else if (srcY >= imageHeight)
							srcY = imageHeight - 1;
						int srcPixel = layerImage.getRGB((int) srcX, (int) srcY);
						// A partly transparent mask pixel scales the source alpha while keeping
						// the source RGB; e.g. mask 128 over source 255 gives 128 * 255 / 255 =
						// 128.
						if (alpha != 255) {
							int srcAlpha = (srcPixel >> 24) & 0xff;
							int a = alpha * srcAlpha / 255;
							pixels[px] = (a << 24) | (srcPixel & 0xffffff);
						} else
							pixels[px] = srcPixel;
					} else
						pixels[px] = 0;
				} catch (ProjectionException e) {
					// Points outside bounds, or points the projection cannot invert, become fully
					// transparent.
					pixels[px] = 0;
				}

			}
			image.setRGB(0, y - miny, width, 1, pixels, 0, width);
		}
	}

	public Component getCustomizer() {
		return new RasterLayerCustomizer(this);
	}

	public Icon getIcon() {
		if (icon == null)
			icon = new ImageIcon(getClass().getResource("RasterLayer.gif"));
		return icon;
	}

	public void writeAttributes(MapWriter out) {
		super.writeAttributes(out);
	}

	public void write(MapWriter out) {
		out.startObject("raster-layer");
		writeAttributes(out);
		out.endObject();
	}
}
