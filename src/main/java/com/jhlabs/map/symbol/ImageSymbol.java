/*
 * Paints an image loaded from a URL, centred on the point it is drawn at, and writes itself to a
 * map file as only that URL. setURL reads the image once, and each paint reuses it.
 */
package com.jhlabs.map.symbol;

import com.jhlabs.map.MapWriter;
import com.jhlabs.map.MapWritable;
import com.jhlabs.map.Symbol;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * A symbol drawn from an image file, centred on its point; saved in a style as its URL.
 */
public class ImageSymbol implements Symbol, MapWritable {
	private URL url;
	/**
	 * Left out of serialization, since setURL derives it from url.
	 */
	private transient BufferedImage image;

	public void setURL( URL url ) {
		this.url = url;
		try {
			image = url == null ? null : ImageIO.read( url );
		}
		catch ( IOException e ) {
			// After a failed read the symbol paints nothing and measures 0 by 0, while its URL is
			// still kept and written.
			image = null;
			e.printStackTrace();
		}
	}

	public void paintSymbol( Component c, Graphics g, int x, int y ) {
		if ( image != null )
			g.drawImage( image, x + getSymbolXOrigin(), y + getSymbolYOrigin(), null );
	}

	public int getSymbolWidth() {
		return image == null ? 0 : image.getWidth();
	}

	public int getSymbolHeight() {
		return image == null ? 0 : image.getHeight();
	}

	public int getSymbolXOrigin() {
		// Half the width to the left, e.g. -10 for a 20-pixel-wide image, so the image centre
		// lands on x.
		return -getSymbolWidth() / 2;
	}

	public int getSymbolYOrigin() {
		return -getSymbolHeight() / 2;
	}

	public void write( MapWriter out ) {
		out.startObject( "image-symbol" );
		out.writeAttribute( "URL", url );
		out.endObject();
	}
}
