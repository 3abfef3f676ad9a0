/*
 * A map feature that draws a raster image stretched over its rectangular geometry. paint converts
 * the bounds to screen space; when the view's projection can be inverted and is neither linear nor
 * plate carrée, the image is reprojected through a ProjectionFilter and clipped to the
 * projection's outline, otherwise the original is simply stretched. Without an image a crossed box
 * is drawn in its place. The image fields are transient, and reload rebuilds the image from the
 * url field, which setURL and the customizer dialog trigger.
 */
package com.jhlabs.map;

import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.DTransform;
import com.jhlabs.map.proj.LinearProjection;
import com.jhlabs.map.proj.PlateCarreeProjection;
import com.jhlabs.map.proj.Projection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.MalformedURLException;
import java.net.URL;
import javax.swing.ImageIcon;
import java.awt.image.FilteredImageSource;

public class ImageFeature extends BasicFeature {
	static final long serialVersionUID = -2945437842080708073L;

	protected transient Image image = null;

	protected transient Image projectedImage = null;

	protected String url;

	public ImageFeature() {
	}

	public ImageFeature(FeatureStyle style, Image image, String url,
			Rectangle2D bounds) {
		super(style);
		this.image = image;
		this.url = url;
		geometry = new DRectangle(bounds);
	}

	public void paint(Graphics2D g, MapPainter view, Color overrideColor) {
		paint(g, view, style, overrideColor);
	}

	/**
	 * Uses the style argument rather than the feature's own field; the two-argument overload
	 * passes the feature's style.
	 */
	public void paint(Graphics2D g, MapPainter view, FeatureStyle style,
			Color overrideColor) {
		DRectangle bounds = new DRectangle(getBounds());
		Rectangle r = view.transform(bounds);
		if (image != null) {
			Projection projection = view.getProjection();
			if (projection != null && projection.hasInverse()
					&& !(projection instanceof LinearProjection)
					&& !(projection instanceof PlateCarreeProjection)) {

				// Taken before r is cut down below, and handed to the filter together with the
				// full map bounds to map projected pixels back to source pixels.
				Rectangle projectedBounds = getProjectedBoundingBox(view);

				Rectangle2D size = new Rectangle(view.getViewSize());
				// Cuts r in place down to the visible view area; the reprojected image is drawn
				// over that area.
				Rectangle2D.intersect(r, size, r);
				// An image built from a filtered source is produced asynchronously, so the
				// MediaTracker wait blocks until all pixels exist; without it drawImage could draw
				// a partial image. An interrupt just ends the wait early.
				projectedImage = view.getComponent().createImage(
						new FilteredImageSource(image.getSource(),
								new ProjectionFilter(view.getViewTransform(),
										bounds, projectedBounds)));
				MediaTracker t = new MediaTracker(view.getComponent());
				t.addImage(projectedImage, 0);
				try {
					t.waitForAll();
				} catch (InterruptedException e) {
				}
				t.removeImage(projectedImage);
				// Clipping to the projection's bounding shape hides pixels outside the projected
				// world, and the caller's clip is put back afterwards.
				Shape framePath = projection.getBoundingShape();
				Shape saveClip = g.getClip();
				g.setClip(framePath);
				g.drawImage(projectedImage, r.x, r.y, r.width, r.height, view
						.getImageObserver());
				g.setClip(saveClip);
			} else {
				g.drawImage(image, r.x, r.y, r.width, r.height, view
						.getImageObserver());
			}
		} else {
			// Placeholder when no image is loaded: the outline with both diagonals.
			g.drawRect(r.x, r.y, r.width, r.height);
			g.drawLine(r.x, r.y, r.x + r.width, r.y + r.height);
			g.drawLine(r.x + r.width, r.y, r.x, r.y + r.height);
		}
	}

	/**
	 * Draws only the outline of the current bounds; the transform and handle arguments are
	 * ignored.
	 */
	public void ghost(Graphics2D g, MapPainter view, AffineTransform t,
			int handle) {
		Rectangle r = view.transform(getBounds());
		g.drawRect(r.x, r.y, r.width, r.height);
	}

	public Rectangle2D getBounds() {
		return geometry.getBounds2D();
	}

	public Point2D getReferencePoint() {
		Rectangle2D bounds = getBounds();
		return new DPoint(bounds.getCenterX(), bounds.getCenterY());
	}

	public void setURL(String url) {
		// Reloads only when the text changes, so confirming the dialog with an unchanged URL does
		// not fetch the image again.
		if (this.url == null || !this.url.equals(url)) {
			this.url = url;
			reload();
		}
	}

	public String getURL() {
		return url;
	}

	/**
	 * Blocks until the image loads; a name with a scheme (file:, http:) is a URL, any other a file
	 * name. Any load error leaves image null, so paint shows the placeholder.
	 */
	public void reload() {
		ImageIcon icon = null;
		try {
			// A scheme needs a letter plus at least one more character before the colon, so
			// "file:/maps/a.png" is read as a URL while "C:\maps\a.png" is read as a file name.
			icon = url.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new ImageIcon(new URL(url)) : new ImageIcon(url);
		} catch (MalformedURLException e) {
		}
		// An image that did not finish loading counts as a failure.
		image = icon != null && icon.getImageLoadStatus() == MediaTracker.COMPLETE ? icon.getImage() : null;
	}

	/**
	 * A no-op, so map transforms leave this feature's geometry where it is.
	 */
	public void transform(DTransform t) {
	}

	public void highlight(Graphics2D g, MapPainter view) {
		Rectangle r = view.transform(getBounds());
		GrabHandle.drawHandles(g, r, 8);
	}

	public void editProperties(MapView view) {
		Map map = view.getMap();
		ImageFeatureCustomizer customizer = new ImageFeatureCustomizer(map
				.getUnits());
		// The old bounds are saved before the dialog, so both the old area and the feature's new
		// area are repainted.
		Rectangle2D r = getBounds();
		if (customizer.showDialog(view, this)) {
			map.repaint(r);
			map.repaint(this);
		}
	}

	public void write(MapWriter out) {
		out.startObject("image");
		writeAttributes(out);
		out.endObject();
	}

	public void writeAttributes(MapWriter out) {
		super.writeAttributes(out);
		out.writeAttribute("URL", url);
	}

	public String getType() {
		return "Image";
	}
}
