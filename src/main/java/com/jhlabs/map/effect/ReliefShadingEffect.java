/*
 * Colours a layer image through a spline colour map, then shades it as a lit relief surface. The
 * first pass is a lookup through the colormap; the second is a LightOp whose heights come from the
 * original image, lit by one directional light using the inherited lighting settings.
 */
package com.jhlabs.map.effect;

import com.jhlabs.image.SplineColormap;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.sun.glf.goodies.DirectionalLight;
import com.sun.glf.goodies.ElevationMap;
import com.sun.glf.goodies.LightOp;
import com.sun.glf.goodies.LitSurface;
import com.sun.glf.goodies.LitSurfaceType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;

/**
 A 2.5D relief shading effect that maps colours onto a lit surface.
*/
public class ReliefShadingEffect extends LightingEffect {

	private SplineColormap colormap;

	public ReliefShadingEffect() {
		bevelHeight = 65;
		// Knot positions on the 0..255 input range, each paired with the ARGB colour at the same
		// index of yknots.
		int[] xknots = {0, 40, 60, 100, 120, 255};
		int[] yknots = {0xff5f834e, 0xffd1e277, 0xffbfae53, 0xffa38cc9, 0xffffffff,0xffffffff};
		colormap = new SplineColormap( xknots, yknots );
	}

	public void setColormap( SplineColormap colormap ) {
		this.colormap = colormap;
	}

	public SplineColormap getColormap() {
		return colormap;
	}

	public BufferedImage applyEffect( Graphics g, BufferedImage image, MapPainter mc ) {
		LookupTable lookup = new TopoLookupTable(colormap);
		BufferedImageOp op = new LookupOp( lookup, null );
		BufferedImage colouredImage = op.filter( image, null );

        // Heights come from the uncoloured input, not from colouredImage. The sign of bevelHeight
        // is passed as a flag and its absolute value as the scale.
        ElevationMap em = new ElevationMap( image, bevelHeight > 0, Math.abs(bevelHeight) );
		LitSurface surface = new LitSurface( ambient, LitSurfaceType.enumValues[litSurfaceType], em );
		double dir = Math.toRadians(lightDirection);
	    // The vector is (cos, sin, 1), so 0 degrees gives (1, 0, 1) and 90 degrees gives (0, 1,
	    // 1).
	    DirectionalLight light = new DirectionalLight(new double[]{Math.cos(dir), Math.sin(dir), 1.0}, 1.0, lightColor);
	    surface.addLight(light);
		op = new LightOp( surface );
		image = op.filter( colouredImage, null );

		return image;
	}

	public Component getCustomizer() {
		return new ReliefShadingEffectCustomizer();
	}

	public void writeAttributes( MapWriter out ) {
		super.writeAttributes( out );
	}

	public void write( MapWriter out ) {
		out.startObject( "relief-effect" );
		writeAttributes(out);
		out.endObject();
	}

	public String toString() {
		return "Relief Shading";
	}
}
