package com.jhlabs.map;

import java.awt.geom.Point2D;

/**
* This class implements the Cohen-Sutherland algorithm for clipping lines.
* 
*/
public class Clipper2 
{
	/**
	 * Outcode bits for the four sides. A point's code is the OR of the sides it lies beyond, and 0
	 * means it is inside.
	 */
	public final static int LEFT = 1;
	public final static int RIGHT = 2;
	public final static int TOP = 4;
	public final static int BOTTOM = 8;

	public final static int INSIDE = 1;
	public final static int OUTSIDE = 2;
	public final static int CROSSING = 3;

	/**
	 * Returns (a1 - o1) * (a - b) / (c - b) + 1e-8. This is the offset along one axis where the
	 * segment meets the limit a on the other axis. Example: p1 = (0,0), p2 = (10,20), left limit 5
	 * gives 20 * 5 / 10 = 10, so y is about 10.
	 */
	protected static double F(double a1, double o1, double a, double b, double c)
	{
		return(((a1 - o1)*(a - b))/(c-b) + 1e-8);
	}
	/**
	* Calculate whether the given point is outside of the given limits, and return a flag
	* for each limit - that is, LEFT, RIGHT, TOP or BOTTOM. Or together all the flags to
	* return the aggregate.
	* 
	* x, y: point
	* limits: limits to check against
	*/
	public static int outside(double x, double y, Limits limits)
	{
		int flags1 = (x < limits.left) ? LEFT : (x > limits.right) ? RIGHT : 0;
		// A y below limits.top counts as TOP, so limits.top must not exceed limits.bottom.
		int flags2 = (y < limits.top) ? TOP : (y > limits.bottom) ? BOTTOM : 0;
		return flags1 | flags2;
	}
	/**
	* Calculate the outline of the line passed as parameters, to fit within the list of limits
	* given. The line is passed and returned in the coordinates p1 and p2. The return value
	* should be INSIDE, OUTSIDE or CROSSING.
	* 
	* p1, p2: the 2 end points of the line, new values returned in these
	* limits: the limits to clip against
	*/
	public static int clip(Point2D.Double p1, Point2D.Double p2, Limits limits)
	{
		double x = 0, y = 0;
		// The loop breaks when count++ > 8, so there are at most six clipping steps before the
		// diagnostics print and CROSSING is returned.
		int count = 4;

		int o1 = outside(p1.x, p1.y, limits), o2 = outside(p2.x, p2.y, limits);
		if ((o1 | o2) == 0) return INSIDE; // check for no limits outside
		int ccode = OUTSIDE;
		while ((o1 | o2) != 0)
		{
			// Both ends lie beyond the same side, so nothing is visible. The result is OUTSIDE on
			// the first pass and CROSSING once a point has been moved.
			if ((o1 & o2) != 0) return ccode; // check for all outside
			// The first endpoint that is still outside is clipped, p1 before p2.
			int code2 = o1 != 0 ? o1 : o2;
			if ((code2 & LEFT) != 0)
			{
				x = limits.left;
				y = p1.y + F(p2.y, p1.y, limits.left, p1.x, p2.x);
			} 
			else if ((code2 & RIGHT) != 0)
			{
				x = limits.right;
				y = p1.y + F(p2.y, p1.y, limits.right, p1.x, p2.x);
			} 
			else if ((code2 & TOP) != 0)
			{
				x = p1.x + F(p2.x, p1.x, limits.top, p1.y, p2.y);
				y = limits.top;
			} 
			else if ((code2 & BOTTOM) != 0)
			{
				x = p1.x + F(p2.x, p1.x, limits.bottom, p1.y, p2.y);
				y = limits.bottom;
			}
			if (code2 == o1)
			{
				// The intersection is written back into the caller's point, and its outcode is
				// recomputed.
				o1 = outside(p1.x = x, p1.y = y, limits);
			} 
			else
			{
				o2 = outside(p2.x = x, p2.y = y, limits);
			}
			ccode = CROSSING;
			if (count++ > 8)
			{
				System.out.println("clip: " + limits.left + " " + limits.right + " " + limits.top + " " + limits.bottom);
				System.out.println(": " + p1 + " " + p2); break;
			}
		}
		return ccode;
	}
}
