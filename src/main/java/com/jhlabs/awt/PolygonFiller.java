/*
 * Fills polygons by sweeping rows and splitting the filled area into trapezoids, each drawn with
 * Graphics.fillPolygon. fillPolygon and fillClippedPolygon build one edge list from the shape and
 * its clip box or clip polygon, sort it by upper y, then trapezoids steps from one event row to
 * the next. At each row, processEdges walks the active edges left to right and keeps odd-parity
 * winding counts for both polygons. An edge that enters the area inside both polygons is paired
 * with the next edge that leaves it, and each pair remembers the row where its open trapezoid
 * began. The static interestingY and nextY hold the sweep position, and IntersectionComparer reads
 * the current row from them.
 */
package com.jhlabs.awt;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

import jh.collections.Quicksort;

public class PolygonFiller {

	/**
	 * buildEdgeList stops adding edges once nedges reaches MAXEDGES - 1.
	 */
	final int MAXEDGES = 2000;

	/**
	 * All non-horizontal edges, sorted by yb before the sweep; here indexes the first edge that is
	 * not yet active.
	 */
	Edge edges[] = new Edge[MAXEDGES];
	/**
	 * Active edge table: the first ninteresting entries, re-sorted by IntersectionComparer
	 * whenever edges are added.
	 */
	Edge interesting[] = new Edge[MAXEDGES];
	int nedges;
	int here;
	int ninteresting;
	static int interestingY;
	static int nextY;
	/**
	 * The largest yt of any edge, used as the "no event" row.
	 */
	int infinite;

	/**
	 * Nodes dropped by nextLowest are kept here so that addLowest can reuse them.
	 */
	Lowest lowest_free = null;
	Lowest lowest = null;
	IntersectionComparer intersectionComparer = new IntersectionComparer();
	Graphics graphics;

	/**
	 * Linear interpolation along the line through both points, symmetric in them. For example,
	 * Xvalue(0,0,10,10,5) gives 10 + (-5*-10)/(-10) = 5. yt must differ from yb, which addEdge
	 * ensures.
	 */
	static int Xvalue( int xt, int yt, int xb, int yb, int y ) {
		return (int)(xb + (float)((y - yb) * (xt - xb)) / (yt - yb));
	}

	void drawTrapezoid( Edge i, Edge j, int y, int y2 ) {
		// Swaps the edges so that i is the left one before the corners are computed.
		if ( i.xb > j.xb || i.xt > j.xt ) {
			Edge t = i;
			i = j;
			j = t;
		}

		int ll = Xvalue( i.xb, i.yb, i.xt, i.yt, y2 );
		int ul = Xvalue( i.xb, i.yb, i.xt, i.yt, y );
		int lr = Xvalue( j.xb, j.yb, j.xt, j.yt, y2 );
		int ur = Xvalue( j.xb, j.yb, j.xt, j.yt, y );

		Polygon polygon = new Polygon();
		polygon.addPoint( ul, y );
		polygon.addPoint( ur, y );
		polygon.addPoint( lr, y2 );
		polygon.addPoint( ll, y2 );
		graphics.fillPolygon( polygon );
	}

	/**
	 * Moves every entry at or above row y onto the free list and returns the next pending row, or
	 * 0 when none is left.
	 */
	int nextLowest( int y ) {
		Lowest p = lowest;

		while ( p != null && p.e <= y ) {
			lowest = p.higher;
			p.higher = lowest_free;
			lowest_free = p;
			p = lowest;
		}

		if ( lowest == null )
			return 0;
		else
			return lowest.e;
	}

	/**
	 * Inserts e in ascending order and ignores duplicates. For example, adding 5 to 3→7 stops at 7
	 * with q=3, which gives 3→5→7.
	 */
	void addLowest( int e ) {
		Lowest q = null, p = lowest;

		while ( p != null && p.e < e ) {
			q = p;
			p = p.higher;
		}

		if ( p != null && p.e == e ) // already there
			return;

		Lowest res;

		if ( lowest_free != null ) {
			res = lowest_free;
			lowest_free = lowest_free.higher;
		}
		else
			res = new Lowest();

		res.e = e;

		res.higher = p;
		// p differs from lowest only after the loop has advanced, so q is set; otherwise the node
		// becomes the new head.
		if ( p != lowest )
			q.higher = res;
		else
			lowest = res;
	}

	/**
	 * Pairs left edge i with right edge j at row y. The pair already running is only extended.
	 * Otherwise each edge's old trapezoid is drawn up to its w, and a new one starts at y.
	 */
	void thisBit( Edge i, Edge j, int y ) {
		// if they can possibly make another trapezoid
		if ( i.pair == j && !j.up )
			;
		else {
			// Closes i's earlier trapezoid at its reached row and restarts both former partners
			// from there.
			if ( i.pair != null ) {
 				drawTrapezoid( i, i.pair, i.y, i.w );
				i.pair.y = i.pair.w;
				i.pair.pair.y = i.pair.pair.w;
				i.pair.pair = null;
			}

			if ( j.pair != null ) {
 				drawTrapezoid( j, j.pair, j.y, j.w );
				j.pair.y = j.pair.w;
				j.pair.pair.y = j.pair.pair.w;
				j.pair.pair = null;
			}

			i.pair = j;
			j.pair = i;
			j.y = y;
			i.y = y;
		}
		j.w = y;
		i.w = y;
		i.up = true;
		j.up = false;
	}

	/**
	 * Edge i no longer bounds filled area at row y, so any trapezoid it bounds is drawn up to y
	 * and both edges are unpaired.
	 */
	void notThisBit( Edge i, int y ) {
		if ( i.pair != null ) {
 			drawTrapezoid( i, i.pair, i.y, y );
			i.pair.y = y;
			i.pair.w = y;
			i.pair.pair = null;
			i.pair = null;
		}
		i.y = y;
		i.w = y;
	}

	/**
	 * Even-odd test; the rule argument is not consulted.
	 */
	boolean rule( int rule, int n ) {
		return (n & 1) != 0;
	}

	int NwRule( int n ) {
		return n;
	}

	/**
	 * Row where the full lines through a and b cross, from the two-point determinant form;
	 * parallel lines return infinite.
	 */
	double Yintersect( Edge a, Edge b ) {
		double num, denom;

		num = (a.xt * a.yb - a.yt * a.xb) * (b.yb - b.yt) - (b.xt * b.yb - b.yt * b.xb) * (a.yb - a.yt);
		denom = (a.xt - a.xb) * (b.yb - b.yt) - (b.xt - b.xb) * (a.yb - a.yt);

		if ( denom == 0.0 )
			return infinite;

		return num / denom;
	}

	void findInfinity() {
		infinite = edges[0].yb;
		for ( int i = 0; i < nedges; i++ )
			if ( edges[i].yt > infinite )
				infinite = edges[i].yt;
	}

	/**
	 * Activates every edge whose upper end is at or above interestingY and queues its crossings
	 * with active edges as event rows. It then sets nextY to the nearest of: the queued crossing,
	 * the next edge start, or any active edge end beyond the current row.
	 */
	void addInteresting() {
		// queue relevant edges
		nextY = infinite;

		while ( here < nedges && edges[here].yb <= interestingY ) {
			int i;
        
			// see if it intersects with any other interesting edge

			for ( i = 0; i < ninteresting; i++ ) {
				int inter = (int)Yintersect( edges[here], interesting[i] );
				// A crossing counts only between the current row and the lower ends of both edges.
				if ( inter >= interestingY && inter <= edges[here].yt && inter <= interesting[i].yt )
					addLowest( inter );
			}
        
			i = ninteresting++;
			interesting[i] = edges[here];
			// A new edge starts unpaired, with its trapezoid rows at its own upper end.
			interesting[i].pair = null;
			interesting[i].up = false;
			interesting[i].y = interesting[i].w = edges[here].yb;
			here++;
		}

		// adjust nexty
		int i = nextLowest( interestingY );
		if ( i != 0 )
			nextY = i;

		if ( here != nedges && edges[here].yb < nextY )
			nextY = edges[here].yb;
		for ( i = 0; i < ninteresting; i++ ) {
			if ( interesting[i].yb > interestingY ) {
				if ( interesting[i].yb < nextY )
					nextY = interesting[i].yb;
			}
			if ( interesting[i].yt > interestingY ) {
				if ( interesting[i].yt < nextY )
					nextY = interesting[i].yt;
			}
		}
		Quicksort.sort( interesting, ninteresting, intersectionComparer );
	}

	// remove old edges
	void removeEdges( int y ) {
		// Compacts the active table in place, keeping its order; edges ending at or above y are
		// closed first.
		int i, j;

		for ( i = j = 0; i < ninteresting; i++ )
			if ( interesting[i].yt > y ) // still interesting
				interesting[j++] = interesting[i];
			else
				notThisBit( interesting[i], y );
		ninteresting = j;
	}

	/**
	 * True when crossing this edge moves the two parities into "both odd" from a state where one
	 * of them was even. For example, aw=0, bw=1 and an A edge with winding 1 gives true.
	 */
	boolean upEdge( int aw, int bw, int awind, int bwind, int arule, int brule ) {
		return ( rule( brule, (bw + bwind) ) && !rule( arule, (aw) ) && rule( arule, (aw + awind) ) ||
					rule( arule, (aw + awind) ) && !rule( brule, (bw) ) && rule( brule, (bw + bwind) ) );
	}

	/**
	 * Mirror of upEdge: crossing leaves the both-odd region.
	 */
	boolean downEdge( int aw, int bw, int awind, int bwind, int arule, int brule ) {
		return ( rule( brule, (bw + bwind) ) && rule( arule, (aw) ) && !rule( arule, (aw + awind) ) ||
					rule( arule, (aw + awind) ) && rule( brule, (bw) ) && !rule( brule, (bw + bwind) ));
	}

	/**
	 * u remembers the last entering edge, so that the next leaving edge closes a span with it.
	 */
	void processEdges( int arule, int brule ) {
		int i;
		int aw = 0, bw = 0;
		Edge u = null;

		for ( i = 0; i < ninteresting; i++ ) {
			int awind = 0, bwind = 0;
        
			// buildEdgeList stores !subt, so edges of the filled shape feed the A count and clip
			// edges feed the B count.
			if ( interesting[i].subt )
				awind = interesting[i].wind;
			else
				bwind = interesting[i].wind;

			if ( upEdge( aw, bw, awind, bwind, arule, brule ) ) // edge goes up
				u = interesting[i];
			else {
				if ( downEdge( aw, bw, awind, bwind, arule, brule ) ) // edge goes down
					thisBit( u, interesting[i], interestingY );
				else
					notThisBit( interesting[i], interestingY );
			}

			aw += awind; // windings for A and B so far
			bw += bwind;
		}
	}

	/**
	 * Each pass handles one event row: spans are updated with the old active set, edges are added
	 * and removed, then spans are updated again. The sweep needs sorted edges with nedges > 0, and
	 * it ends when no edges remain to add or are active.
	 */
	void trapezoids( int arule, int brule ) {
		nextY = edges[0].yb;
		addLowest( nextY );
		findInfinity();
		here = 0;
		ninteresting = 0;
		while ( here != nedges || ninteresting != 0 ) {
			interestingY = nextY;
			processEdges( arule, brule );
			addInteresting();
			removeEdges( interestingY );
			processEdges( arule, brule );
		}
	}

	/**
	 * Orients the edge so that yb < yt, with winding +1 when the input ran toward larger y and -1
	 * otherwise. For example, (0,10)→(5,2) stores yb=2 and yt=10 with winding -1. A horizontal
	 * edge returns 0, so its slot is overwritten.
	 */
	int addEdge( Edge e, int x1, int y1, int x2, int y2, boolean subt ) {
		short inc = 1;

		if ( y1 == y2 )
			return 0;

		if ( y1 > y2 ) {
			e.xb = x2;
			e.yb = y2;
			e.xt = x1;
			e.yt = y1;
			inc = (short)-inc;
		}
		else {
			e.xb = x1;
			e.yb = y1;
			e.xt = x2;
			e.yt = y2;
		}

		e.wind = inc;
		e.subt = subt;
		return 1;
	}

	void buildEdgeList( Polygon p, boolean subt) {
		int n;
		int last, first;

		// i advances by npoints, so the body runs once. Its first step joins point 0 to itself,
		// which is horizontal and dropped.
		for ( int i = 0; i < p.npoints; i += n ) {
			int c = p.ypoints[i];
			n = p.npoints;

			first = last = i;
			for ( int j = 0; j < n; j++ ) {
				if ( nedges >= (MAXEDGES - 1) )
					break;

				edges[nedges] = new Edge();
				nedges += addEdge( edges[nedges],
				p.xpoints[last], p.ypoints[last],
				p.xpoints[i + j], p.ypoints[i + j],
				!subt );

				last = i + j;
			}
			// close the outline
			if ( first != last ) {
				edges[nedges] = new Edge();
				nedges += addEdge( edges[nedges],
				p.xpoints[last], p.ypoints[last],
				p.xpoints[first], p.ypoints[first],
				!subt );
			}
		}
	}

	public void fillPolygon( Graphics g, Polygon path ) {
		graphics = g;
		nedges = 0;
		buildEdgeList( path, false );
		// A fill needs both counts odd: the polygon is clipped to a box just around it.
		Rectangle r = path.getBounds();
		// The clip box is one pixel larger than the shape's bounds on every side.
		buildEdgeList( new Polygon( new int[] { r.x-1, r.x+r.width+1, r.x+r.width+1, r.x-1 }, new int[] { r.y-1, r.y-1, r.y+r.height+1, r.y+r.height+1 }, 4 ), true );
		if ( nedges != 0 ) {
			// Edge.compare ignores its receiver, so edges[0] serves as the Comparer.
			Quicksort.sort( edges, nedges, edges[0] );
			int A = 0;
			int B = 0;

			trapezoids( A, B );
		}
	}

	public void fillClippedPolygon( Graphics g, Polygon path, Polygon clipPath ) {
		graphics = g;
		nedges = 0;
		buildEdgeList( path, false );
		buildEdgeList( clipPath, true );
		if ( nedges != 0 ) {
			Quicksort.sort( edges, nedges, edges[0] );
			int A = 0;
			int B = 0;

			trapezoids( A, B );
		}
	}
}
