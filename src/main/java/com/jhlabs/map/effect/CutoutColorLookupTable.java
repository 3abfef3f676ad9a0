package com.jhlabs.map.effect;

import java.awt.Color;

/**
 * Lookup table like ColorLookupTable but with the source alpha inverted, so the colour covers
 * everything outside the shapes: blurred and clipped to the shapes, it gives an inner shadow.
 */
class CutoutColorLookupTable extends ColorLookupTable {

	public CutoutColorLookupTable(Color color, int opacity) {
		super(color, opacity);
	}

	int alpha(int a) {
		return 255 - a;
	}
}
