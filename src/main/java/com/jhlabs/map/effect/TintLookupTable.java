package com.jhlabs.map.effect;

import java.awt.Color;
import java.awt.image.LookupTable;

class TintLookupTable extends LookupTable {

	private short[] rt;
	private short[] gt;
	private short[] bt;
	private int amount;

	public TintLookupTable( Color tintColor, float amount ) {
		// Offset 0, four components. The fourth (alpha) is copied unchanged by lookupPixel.
		super(0,4);
		int r = tintColor.getRed();
		int g = tintColor.getGreen();
		int b = tintColor.getBlue();

		rt = new short[256];
		gt = new short[256];
		bt = new short[256];
		// The weights 77, 151 and 28 sum to 256, so value is the tint's luminance on the 0..255
		// scale (white gives 65280/255, 256), and each table entry has luminance i. A black tint
		// makes value 0; since r, g and b are also 0, each product is NaN, which the int cast
		// turns into 0.
		float value = (r*77 + b*28 + g*151)/255f;
		for (int i = 0; i < 256; i++) {
			float f = i/value;
			rt[i] = (short)Math.min(255,(int)(r*f+0.5));
			gt[i] = (short)Math.min(255,(int)(g*f+0.5));
			bt[i] = (short)Math.min(255,(int)(b*f+0.5));
		}
		this.amount = (int)(amount*255);
	}

	public int[] lookupPixel( int[] src, int[] dst ) {
		if (dst == null)
			dst = new int[src.length];

		// All three channels are looked up by the pixel's weighted luminance; at full amount the
		// table colour is taken as it is.
		// The weights sum to 256, so the shift keeps value within 0..255 for 8-bit input.
		int value = (src[0]*77 + src[1]*151 + src[2]*28) >> 8;
		if (amount == 255) {
			dst[0] = rt[value];
			dst[1] = gt[value];
			dst[2] = bt[value];
		} else {
			int k = src[0];
			// Blends toward the table colour by amount/256. For example, k=100, table entry 200
			// and amount 128 give 150.
			dst[0] = k+((amount*(rt[value]-k))>>8);
			k = src[1];
			dst[1] = k+((amount*(gt[value]-k))>>8);
			k = src[2];
			dst[2] = k+((amount*(bt[value]-k))>>8);
		}
		dst[3] = src[3];
		return dst;
	}
}
