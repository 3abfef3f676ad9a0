package com.jhlabs.awt;

import jh.collections.Comparer;

class Edge implements Comparer {

	// xb, yb is the upper end point (smaller y), xt, yt the lower one
	int xb, yb;
	int xt, yt;
	Edge pair;
	int y, w;
	boolean up;
	boolean subt;
	short wind;

	/**
	 * Orders edges by their upper end point, smallest yb first, for the sort in fillPolygon.
	 */
	public int compare( Object a, Object b ) {
		return (((Edge)a).yb - ((Edge)b).yb);
	}
}
