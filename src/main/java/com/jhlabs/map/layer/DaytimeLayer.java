/*
 * Shades the night side of the map. It is a buffered image layer whose pixels become black, with
 * an alpha that grows with the angular distance between each pixel's ground point and the point
 * under the sun. paintLayer builds the shading when no image is held, and setSunPosition drops the
 * image so that the next paint rebuilds it. The sun position is in degrees, with longitude as x
 * and latitude as y.
 */
package com.jhlabs.map.layer;

import com.jhlabs.app.StatusDisplay;
import com.jhlabs.image.ImageMath;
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

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DaytimeLayer extends BufferedImageLayer {

	/**
	 * Shared by all instances and loaded on the first getIcon call.
	 */
	private static Icon icon;
	private DPoint sunPosition = new DPoint(0,0);
	
	/**
	 * Constructor.
	 */
	public DaytimeLayer() {
		super("Daytime Layer");
		setOnline(true);
		setOpacity(0.8f);
	}
	
	public void paintLayer( Graphics2D g, MapPainter view, Color overrideColor ) {
		// No image means the shading is out of date, for example after setSunPosition.
		if ( image == null ) reload( getMap(), null, view, null );
		super.paintLayer(g, view, overrideColor);
	}

	public void reload( Map map, Rectangle2D r, MapPainter view, StatusDisplay status ) {
		Dimension size = view.getViewSize();
		Rectangle rect = makeLayerMask(view);
		int oldwidth = size.width;
		DPoint sp = new DPoint(), lp = new DPoint();
		int left = rect.x;
		int top = rect.y;
		int right = rect.x+rect.width;
		int bottom = rect.y+rect.height;
		int width = right-left;
		int[] pixels = new int[width];
		
		// Converted once here rather than for each pixel.
		DPoint rad = new DPoint( Math.toRadians(sunPosition.x), Math.toRadians(sunPosition.y) );
		for ( int y = top; y < bottom; y++ ) {
			// Image rows are counted from the top of the layer mask, so screen row y is image row
			// y-top.
			image.getRGB( 0, y-top, width, 1, pixels, 0, width );
			for ( int x = left; x < right; x++ ) {
				int i = x-left;
				int a = (pixels[i] >> 24) & 0xff;
				// Pixels with zero alpha are left as they are, so only pixels the mask already
				// covers get shaded.
				if ( a == 0 ) continue;
				try {
					sp.x = x+0.5;
					sp.y = y+0.5;
					view.inverseTransform( sp, lp );
					
					// shade by the angular distance from the sun, fading around the terminator
					double d = Math.toDegrees(MapMath.greatCircleDistance(Math.toRadians(lp.x), Math.toRadians(lp.y), rad.x, rad.y));
					d = ImageMath.smoothStep(87, 93, (float)d);
					int v = (int)(255*d);
					if ( v > 255 ) v = 255;
					pixels[i] = (a*v)/255 << 24;
				} catch ( ProjectionException e ) {
					// Pixels whose screen point has no ground point under the projection become
					// fully transparent.
					pixels[i] = 0;
				}
			}
			image.setRGB( 0, y-top, width, 1, pixels, 0, width );
		}
	}
	
	/**
	 * Set the sunPosition for this layer.
	 * @param sunPosition the new position
	 */
	public void setSunPosition(DPoint sunPosition) {
		this.sunPosition = sunPosition;
		// the shading is made again for the new position on the next paint
		image = null;
	}

	/**
	 * Get the sunPosition for this layer.
	 * @return the position
	 */
	public DPoint getSunPosition() {
		return sunPosition;
	}

	/**
	 * Returns a customizer.
	 */
	public Component getCustomizer() {
		return new DaytimeLayerCustomizer(this);
	}

	public Icon getIcon() {
		if ( icon == null )
			icon = new ImageIcon( getClass().getResource("DaytimeLayer.gif") );
		return icon;
	}

	public void writeAttributes( MapWriter out ) {
		super.writeAttributes( out );
		out.writeAttribute("sunPosition", sunPosition );
	}
	
	public void write( MapWriter out ) {
		out.startObject( "daytime-layer" );
		writeAttributes( out );
		out.endObject();
	}
}
