/*
 * Stores a contour as parallel x and y coordinate arrays plus the inherited per-point type byte.
 * The type's low three bits mark an on-curve point (0) or a quadratic control point (1), and its
 * 0x10 bit starts a new subpath. Points are appended through addPoint, which grows the arrays and
 * widens the cached bounds. reverse, deleteSelected, insertPoint and getContours each build and
 * return new Paths from the arrays. The inner Iterator turns the points into Java2D segments,
 * inferring midpoints between consecutive control points, and inside tests containment under the
 * same even-odd rule.
 */
package com.jhlabs.map.geom;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class Path extends Contour {
    static final long serialVersionUID = -5304524188022171589L;
    
    /**
     * Point i is (xpoints[i], ypoints[i]); only the first npoints entries are live, and the rest
     * is spare capacity left by addPoint's doubling.
     */
    public double []xpoints;
    public double []ypoints;

    public Path() {
    }

    public Path(int npts) {
        super(npts);
    }
    
    public Path(Shape s) {
        super(s);
    }
    
    public Contour makePath() {
	return new Path();
    }
    
    /**
     * Allocates fresh coordinate arrays of capacity n, discarding the coordinates held before.
     */
    protected void makePoints(int n) {
	xpoints = new double[n];
	ypoints = new double[n];
    }
    
    /**
     * The coordinate arrays are copied so that moving points on the clone leaves this path's
     * coordinates unchanged.
     */
    public Object clone() {
        Path p = (Path)super.clone();
	p.xpoints = xpoints.clone();
	p.ypoints = ypoints.clone();
        return p;
    }
    
    public String getType() {	
	return "Path";
    }
       
    /**
     * Appends one point with type byte t; when the arrays are full all three are doubled, for
     * example from capacity 8 to 16, copying the first npoints entries.
     */
    public void addPoint(int t, double x, double y) {
        if (npoints == xpoints.length) {
	    double tmp[] = new double[npoints*2];
	    System.arraycopy( xpoints, 0, tmp, 0, npoints );
	    xpoints = tmp;

	    tmp = new double[npoints*2];
	    System.arraycopy( ypoints, 0, tmp, 0, npoints );
	    ypoints = tmp;

	    byte btmp[] = new byte[npoints*2];
	    System.arraycopy( type, 0, btmp, 0, npoints );
	    type = btmp;
	}
	// The first point gets a tiny nonzero-size box, matching the padding in calculateBounds; later
	// points widen bounds only when it is already cached.
	if (npoints == 0)
	    bounds = new DRectangle(x, y, 1.0E-10, 1.0E-10);
	else if (bounds != null) {
	    bounds.add(x, y);
	}
	xpoints[npoints] = x;
	ypoints[npoints] = y;
	type[npoints] = (byte)t;
	npoints++;
    }
    
    /**
     * Adds a line to (x, y), first splitting a horizontal one (same y as the last point) into
     * steps of length step: from x0 = 0 to x = 10 with step 3, numPoints is 3 and fraction 0.3, so
     * points at x = 3 and 6 come before the end point at 10.
     */
    public synchronized void lineTo(double x, double y, double step) {
        if (npoints == 0)
	    lineTo(x, y);
	else {
	    double y0 = ypoints[npoints-1];
	    if (y0 == y) {
		// subdivide horizontal lines into steps along x
		double x0 = xpoints[npoints-1];
		double distance = Math.abs(x-x0);
		// When the end repeats the previous x, distance is 0 and numPoints is 0, so the infinite
		// fraction is never used.
		int numPoints = (int)(distance/step);
		double fraction = step/distance;
		for (int i = 1; i < numPoints; i++) {
		    double c = i*fraction;
		    double d = 1-c;
		    lineTo(x0*d+x*c, y);
		}
	    }
	    lineTo(x, y);
	}
    }

    /**
     * Even-odd ray cast that counts edge crossings of a ray from (x, y) toward increasing x, after
     * rejecting points outside the bounding box.
     */
    public boolean inside(double x, double y) {
	if (!getBounds().contains(x, y))
	    return false;
	int hits = 0;
	int i;
	
	// Starts the walk at the first vertex off the ray's line, so the walk does not begin in the
	// middle of a vertex lying on the ray.
	for ( i = 0; i < npoints; i++ )
	    if ( ypoints[i] != y )
		break;
	
	double ySave = 0.0;
	for (int n = 0; n < npoints; n++) {
	    // The modulo wraps the last edge back to the start vertex, treating the points as a closed
	    // polygon.
	    int j = (i+1) % npoints;
	    
	    double dx = xpoints[j]-xpoints[i];
	    double dy = ypoints[j]-ypoints[i];
	    // Horizontal edges cannot cross a horizontal ray; skipping them also avoids dividing by dy
	    // = 0.
	    if ( dy == 0 ) {
		i = j;
		continue;
	    }
	    double rx = x-xpoints[i];
	    double ry = y-ypoints[i];
	    
	    // Remembers the start height of the edge arriving at an on-ray vertex, so the outgoing
	    // edge can tell whether the boundary passes through that vertex or only touches it.
	    if ( ypoints[j] == y && xpoints[j]>=x )
		ySave = ypoints[i];
	    
	    // An on-ray vertex counts twice, as s = 1 on its incoming edge and s = 0 on its outgoing
	    // one; if the edges lie on opposite sides one count is removed so the crossing counts
	    // once, while a touch keeps two and leaves the parity alone.
	    if ( ypoints[i] == y && xpoints[i] >=x &&
		 (ySave>y)!= (ypoints[j]>y))
		hits--;
	    
	    // s is the fraction along the edge where it reaches height y, and s*dx >= rx means that
	    // crossing lies at or right of x.
	    double s = ry/dy;
	    if ( s >=0.0 && s<=1.0 && s*dx>=rx)
		hits++;
	    
	    i = j;
	}
	return hits%2 != 0;
    }
    
    public String toString() {
        // Produces path(x0 y0 x1 y1 ...), for example path(0.0 0.0 1.5 2.0).
        StringBuffer s = new StringBuffer("path(");
	for (int i = 0; i < npoints; i++) {
	    if (i != 0)
	        s.append(' ');
	    s.append(xpoints[i]);
	    s.append(' ');
	    s.append(ypoints[i]);
	}
	s.append(')');
	return s.toString();
    }
    
    /**
     * Returns the last point, or null when the path has fewer than two points.
     */
    public synchronized DPoint getCurrentPoint() {
        if (npoints < 1)
	    return null;
	else if (npoints < 2)
	    return null;
	else
	    return new DPoint(xpoints[npoints-1], ypoints[npoints-1]);
    }
    
    /**
     * Pads the box by 1.0E-10 so a single point or an axis-aligned run has positive size, since a
     * Rectangle2D of zero width contains nothing (x < x + 0 fails); with no points an empty
     * DRectangle is returned.
     */
    protected Rectangle2D calculateBounds() {
        DRectangle bounds = null;
	for (int i = 0; i < npoints; i++) {
	    if (i == 0)
		bounds = new DRectangle(xpoints[i], ypoints[i], 0, 0);
	    else
		bounds.add(xpoints[i], ypoints[i]);
	}
	if (bounds != null)
	    {
		bounds.width += 1.0E-10;
		bounds.height += 1.0E-10;
	    }
	else
	    bounds = new DRectangle();
	return bounds;
    }
    
    /**
     * Maps every point in place through t, reusing one point object, then calls boundsChanged
     * because the extent may have moved.
     */
    public void transform(AffineTransform t) {
	int count = npoints;
	Point2D.Double p = new DPoint();
	for (int i = 0; i < count; i++) {
	    p.x = xpoints[i];
	    p.y = ypoints[i];
	    t.transform(p, p);
	    xpoints[i] = p.x;
	    ypoints[i] = p.y;
	}
	boundsChanged();
    }
    
    /**
     * Same as the AffineTransform version, but mapped through the DTransform.
     */
    public void transform(DTransform t) {
	int count = npoints;
	Point2D.Double p = new DPoint();
	for (int i = 0; i < count; i++) {
	    p.x = xpoints[i];
	    p.y = ypoints[i];
	    t.transform(p, p);
	    xpoints[i] = p.x;
	    ypoints[i] = p.y;
	}
	boundsChanged();
    }
    
    /**
     * Reading backwards, the first point of an original subpath becomes the last one, so it loses
     * its 0x10 flag. The point emitted after it is therefore flagged 0x10 so it starts a new subpath.
     */
    public Path reverse() {
        boolean needMove = true;
	Path path = new Path();
	for (int i = npoints-1; i >= 0; i--) {
	    int t = type[i];
	    path.addPoint(needMove ? (t|0x10) : (t & ~0x10), xpoints[i], ypoints[i]);
	    needMove = (t & 0x10) != 0;
	}
	path.closed = closed;
	return path;
    }
    
    /**
     * Shoelace sum over consecutive point pairs, halved, with its sign following the winding
     * direction: for (0,0), (1,0), (1,1) the terms are 0 and 1*1 - 0*1 = 1, giving 0.5.
     */
    public double getPolygonArea() {
        double area = 0.0;
	for (int i = 0; i < npoints-1; i++)
	    area += xpoints[i]*ypoints[i+1] - ypoints[i]*xpoints[i+1];
	return area/2;
    }
    
    /**
     * Returns a new path of the unselected points. The first kept point, and the first kept point
     * after a removed subpath start, get 0x10: deleting A from A B C makes B the start.
     */
    public Path deleteSelected() {
        boolean needMove = true;
	Path path = new Path(npoints-1);
	for (int i = 0; i < npoints; i++) {
	    if (!isSelected(i)) {
	        path.addPoint(needMove ? type[i]|0x10 : type[i], xpoints[i], ypoints[i]);
		needMove = false;
	    }
	    else if ((type[i] & 0x10) != 0)
	        needMove = true;
	}
	path.closed = closed;
	return path;
    }
    
    /**
     * Returns a new path with the point placed before index before; a before of npoints or more
     * appends it at the end.
     */
    public Path insertPoint(int before, int t, double x, double y) {
        Path path = new Path(npoints+1);
	for (int i = 0; i < npoints; i++) {
	    if (i == before)
	        path.addPoint(t, x, y);
	    path.addPoint(type[i], xpoints[i], ypoints[i]);
	}
	if (before >= npoints)
	    path.addPoint(t, x, y);
	path.closed = closed;
	return path;
    }
    
    /**
     * Splits into one Path per contour; countContours must agree with isContourStart, and index 0
     * must be a start so path is set before the first addPoint.
     */
    public Path[] getContours() {
        int count = countContours();
	Path []paths = new Path[count];
	Path path = null;
	int index = 0;
	for (int i = 0; i < npoints; i++) {
	    if (isContourStart(i)) {
		path = paths[index++] = new Path();
		path.closed = closed;
	    }
	    path.addPoint(type[i], xpoints[i], ypoints[i]);
	}
	return paths;
    }
    
    /**
     * handle is a point index into the coordinate arrays; the point's type byte is left unchanged.
     */
    public synchronized void setHandlePoint(int handle, double x, double y) {
        xpoints[handle] = x;
	ypoints[handle] = y;
    }
    
    /**
     * Like getCurrentPoint, returns null unless the path has at least two points.
     */
    public synchronized DPoint getHandlePoint(int handle) {
        if (npoints < 1)
	    return null;
	else if (npoints < 2)
	    return null;
	else
	    return new DPoint(xpoints[handle], ypoints[handle]);
    }
    
    /**
     * Like transform, but moves only points for which isSelected is true.
     */
    public void transformSelected(AffineTransform t) {
        Point2D.Double p = new DPoint();
	for (int i = 0; i < npoints; i++)
	    if (isSelected(i)) {
		p.x = xpoints[i];
		p.y = ypoints[i];
		t.transform(p, p);
		xpoints[i] = p.x;
		ypoints[i] = p.y;
	    }
	boundsChanged();
    }
    
    /**
     * Selects or deselects each point inside r; points outside r keep their state.
     */
    public void selectPointsIn(Shape r, boolean select) {
        for (int i = 0; i < npoints; i++) {
	    if (r.contains(xpoints[i], ypoints[i]))
		selectPoint(i, select, false);
	}
    }
    
    public PathIterator getPathIterator(DTransform t) {
	return new Path.Iterator(t);
    }
    
    public PathIterator getPathIterator(AffineTransform at) {
	return new Path.Iterator(at);
    }
    
    /**
     * The flattening wrapper replaces each quadratic segment with line segments lying within
     * flatness of the curve.
     */
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
	return new FlatteningPathIterator(new Path.Iterator(at), flatness);
    }

    /**
     * Reads the enclosing path's live arrays, emitting a moveto at each subpath start, quadratic
     * segments for control points and a final close for closed paths.
     */
    public class Iterator implements Contour.Iterator {
        protected int index;
	/**
	 * needMove stays true until a segment is emitted and is set again after a subpath close;
	 * firstX and firstY hold the subpath start used to end a trailing control point.
	 */
	protected boolean needMove = true;
	protected boolean needClose = false;
	protected boolean firstPoint = true;
	protected double firstX, firstY;
	protected DTransform dtransform;
	protected AffineTransform transform;
	
	public Iterator() {
	    index = 0;
	}
	
	public Iterator(DTransform t) {
	    dtransform = t;
	    index = 0;
	}
	
	public Iterator(AffineTransform t) {
	    transform = t;
	    index = 0;
	}
	
	/**
	 * Even-odd, the same rule that inside uses.
	 */
	public int getWindingRule() {
	    return WIND_EVEN_ODD;
	}
	
	public int getCurrentSegmentIndex() {
	    return index;
	}
	
	public boolean isDone() {
	    // A closed path takes one extra step, at index == npoints, to emit its final SEG_CLOSE.
	    return closed ? index > npoints : index >= npoints;
	}
	
	public void next() {
	    index++;
	}
	
	public int currentSegment(double[] point) {
	    if (index == npoints) {
	        if (closed)
		    return SEG_CLOSE;
		else
		    return -1;
	    }
	    
	    int pointType = type[index];
	    // The low three bits select on-curve (0) or control point (1); 0x10 is tested separately
	    // as the subpath flag.
	    int t = pointType & 7;
	    int n = 1;
            int j = 0;
	    point[j++] = xpoints[index];
	    point[j++] = ypoints[index];
	    
	    if (firstPoint) {
	        // the first point is always a moveto; a closed contour that starts and
		// ends with pair points starts at the midpoint between them
		if (closed && t == 1 && (type[npoints-1] & 7) == 1) {
		    point[0] = (point[0]+xpoints[npoints-1])/2;
		    point[1] = (point[1]+ypoints[npoints-1])/2;
		    // Stepping back makes next() return to point 0, which is then read again as a control
		    // point.
		    index--;
		}
		t = 0;
		firstPoint = false;
	    }
	    
	    switch (t) {
	    case 0:
		// In a closed path a flagged point first yields SEG_CLOSE, and index-- makes the next call
		// revisit it, now with needMove set, as a moveto.
		if (!needMove && (pointType & 0x10) == 0)
		    t = SEG_LINETO;
		else if (closed && !needMove) {
		    index--;
		    needMove = true;
		    return SEG_CLOSE;
		}
		else {
		    t = SEG_MOVETO;
		    firstX = point[0];
		    firstY = point[1];
		}
		break;
		
	    case 1:
		n = 2;
		t = SEG_QUADTO;
		// A trailing control point ends at the subpath start when closed, or at itself when open.
		if (index >= npoints-1) {
		    if (closed) {
			point[j++] = firstX;
			point[j++] = firstY;
		    }
		    else {
			point[j++] = point[0];
			point[j++] = point[1];
		    }
		}
		else if ((type[index+1] & 7) != 0) {
		    point[j++] = (point[0]+xpoints[index+1])/2;
		    point[j++] = (point[1]+ypoints[index+1])/2;
		}
		else {
		    point[j++] = xpoints[index+1];
		    point[j++] = ypoints[index+1];
		    // The on-curve end point is consumed here so next() moves past it.
		    index++;
		}
		break;
	    }
	    needMove = false;
	    // n counts the coordinate pairs to map, 1 for moveto or lineto and 2 for quadto; closes
	    // returned earlier skip this step.
	    if (dtransform != null)
		dtransform.transform(point, 0, point, 0, n);
	    else if (transform != null)
		transform.transform(point, 0, point, 0, n);
	    return t;
	}
	
	private double []dpoint;
	
	public int currentSegment(float[] point) {
	    if (dpoint == null)
		dpoint = new double[6];
	    int type = currentSegment(dpoint);
	    int i = 0;
	    switch (type) {
	    case SEG_CUBICTO:
		point[i] = (float)dpoint[i];
		i++;
		point[i] = (float)dpoint[i];
		i++;
	    case SEG_QUADTO:
		point[i] = (float)dpoint[i];
		i++;
		point[i] = (float)dpoint[i];
		i++;
	    case SEG_MOVETO:
	    case SEG_LINETO:
		point[i] = (float)dpoint[i];
		i++;
		point[i] = (float)dpoint[i];
		i++;
		break;
	    default:
		break;
	    }
	    return type;
	}
    }

}
