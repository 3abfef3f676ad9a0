/*
 * Orders active edges left to right by their x one row below the current sweep row, breaking ties
 * by lower end x.
 */
package com.jhlabs.awt;

import jh.collections.Comparer;

class IntersectionComparer implements Comparer {

	public int compare( Object oa, Object ob ) {
		Edge a = (Edge)oa;
		Edge b = (Edge)ob;

		int sign = PolygonFiller.Xvalue( a.xb, a.yb, a.xt, a.yt, PolygonFiller.interestingY+1) - PolygonFiller.Xvalue( b.xb, b.yb, b.xt, b.yt, PolygonFiller.interestingY+1);
		if ( sign == 0 )
			return a.xt - b.xt;
		else
			return sign;
	}
}
