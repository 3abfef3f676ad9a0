package com.jhlabs.map.effect;

import java.awt.image.LookupTable;

/**
 * Lookup table that makes pixels whose gray level is above the cutoff fully transparent (for
 * example the white paper of a scanned map) and keeps all other pixels as they are.
 */
class CutoffLookupTable extends LookupTable {

	private int cutoff;

	public CutoffLookupTable(int cutoff) {
		super(0, 4);
		this.cutoff = cutoff;
	}

	public int[] lookupPixel(int[] src, int[] dst) {
		if (dst == null)
			dst = new int[src.length];
		dst[0] = src[0];
		dst[1] = src[1];
		dst[2] = src[2];
		dst[3] = (src[0] + src[1] + src[2]) / 3 > cutoff ? 0 : src[3];
		return dst;
	}
}
