package com.jhlabs.map.effect;

import com.jhlabs.image.Colormap;

import java.awt.image.LookupTable;

class TopoLookupTable extends LookupTable {

	private Colormap map;

	public TopoLookupTable( Colormap map ) {
		// Offset 0 with four components, read as RGBA.
		super( 0, 4 );
		this.map = map;
	}

	public int[] lookupPixel( int[] src, int[] dst ) {
		if ( dst == null ) {
			dst = new int[src.length];
		}
		// Black pixels become fully transparent; others are coloured by their brightness (sum of RGB / 765)
		int v = src[0]+src[1]+src[2];
		if ( v == 0 ) {
			dst[0] = dst[1] = dst[2] = dst[3] = 0;
		} else {
			int rgb = map.getColor( v/765.0f );
			dst[0] = (rgb >> 16) & 0xff;
			dst[1] = (rgb >> 8) & 0xff;
			dst[2] = (rgb) & 0xff;
			dst[3] = src[3];
		}
		return dst;
	}
}
