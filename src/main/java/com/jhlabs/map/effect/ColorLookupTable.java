package com.jhlabs.map.effect;

import java.awt.Color;
import java.awt.image.LookupTable;

/**
 * Lookup table that paints every pixel in one colour, with its alpha scaled by opacity/255: the
 * silhouette from which a drop shadow is made.
 */
class ColorLookupTable extends LookupTable {

	private int red, green, blue, opacity;

	public ColorLookupTable(Color color, int opacity) {
		super(0, 4);
		red = color.getRed();
		green = color.getGreen();
		blue = color.getBlue();
		this.opacity = opacity;
	}

	public int[] lookupPixel(int[] src, int[] dst) {
		if (dst == null)
			dst = new int[src.length];
		dst[0] = red;
		dst[1] = green;
		dst[2] = blue;
		dst[3] = alpha(src[3]) * opacity / 255;
		return dst;
	}

	int alpha(int a) {
		return a;
	}
}
