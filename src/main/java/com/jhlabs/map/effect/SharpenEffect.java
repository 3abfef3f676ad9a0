/*
 * Sharpens a layer image by convolving it with a fixed 3x3 kernel and returns the result as a new
 * image.
 */
package com.jhlabs.map.effect;

import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

public class SharpenEffect extends AbstractLayerEffect {

	public SharpenEffect() {
	}

	public BufferedImage applyEffect( Graphics g, BufferedImage image, MapPainter mc ) {
		// The weights sum to 1, so flat areas keep their value while local differences grow: a
		// pixel of 100 with four neighbours of 80 becomes 5*100 - 4*80 = 180.
		float[] k = {
			0,-1,0,
			-1,5,-1,
			0,-1,0
		};
		// EDGE_ZERO_FILL sets the one-pixel border, where the 3x3 kernel does not fit, to zero.
		BufferedImageOp op = new ConvolveOp( new Kernel( 3, 3, k ), ConvolveOp.EDGE_ZERO_FILL, null );
		return op.filter( image, null );
	}

	public void write( MapWriter out ) {
		out.startObject( "sharpen-effect" );
		out.endObject();
	}

	public String toString() {
		return "Sharpen";
	}
}
