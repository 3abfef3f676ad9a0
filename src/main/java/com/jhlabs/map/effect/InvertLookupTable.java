package com.jhlabs.map.effect;

import java.awt.image.LookupTable;

/**
 * Lookup table that inverts red, green and blue and keeps alpha.
 */
class InvertLookupTable extends LookupTable {

	public InvertLookupTable() {
		super(0, 4);
	}

	public int[] lookupPixel(int[] src, int[] dst) {
		if (dst == null)
			dst = new int[src.length];
		dst[0] = 255 - src[0];
		dst[1] = 255 - src[1];
		dst[2] = 255 - src[2];
		dst[3] = src[3];
		return dst;
	}
}
