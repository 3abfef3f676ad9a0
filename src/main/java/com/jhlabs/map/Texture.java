/*
 * A Paint that tiles an image loaded from a URL, falls back to plain grey, and saves only the URL.
 */
package com.jhlabs.map;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * A fill paint that tiles an image file; saved in a style as its URL.
 */
public class Texture implements Paint, MapWritable {
	private URL url;
	/**
	 * Not saved with the style; it is rebuilt from the URL by setURL.
	 */
	private transient Paint paint = Color.gray;

	/**
	 * Loads the image; until one is loaded the texture fills in grey.
	 */
	public void setURL(URL url) {
		this.url = url;
		// Reset first, so a null URL, an unreadable image or an IOException leaves grey rather
		// than the previous texture.
		paint = Color.gray;
		try {
			BufferedImage image = url == null ? null : ImageIO.read(url);
			// ImageIO.read returns null when no reader handles the data. The anchor rectangle sits
			// at the origin at image size, so the image tiles at one image pixel per user-space
			// unit.
			if (image != null)
				paint = new TexturePaint(image, new Rectangle2D.Double(0, 0, image.getWidth(), image.getHeight()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
			AffineTransform xform, RenderingHints hints) {
		// Painting delegates to whichever paint setURL left.
		return paint.createContext(cm, deviceBounds, userBounds, xform, hints);
	}

	public int getTransparency() {
		return paint.getTransparency();
	}

	public void write(MapWriter out) {
		out.startObject("texture");
		out.writeAttribute("URL", url);
		out.endObject();
	}

	public String toString() {
		return url == null ? "Texture" : url.getFile();
	}
}
