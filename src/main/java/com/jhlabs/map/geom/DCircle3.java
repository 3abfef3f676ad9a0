package com.jhlabs.map.geom;

/**
 * A circle geometry through three points; collinear points give an empty circle at the first
 * point.
 */
public class DCircle3 extends DCircleCR {
    static final long serialVersionUID = -1964296932767497757L;

    public DCircle3(double x1, double y1, double x2, double y2, double x3, double y3) {
        super(new double[] { x1, y1, x2, y2, x3, y3 });
    }

    protected void update() {
        DPoint c = centre(points[0], points[1], points[2], points[3], points[4], points[5]);
        if (c == null) {
            setFrame(points[0], points[1], 0, 0);
            return;
        }
        double r = Math.hypot(points[0]-c.x, points[1]-c.y);
        setFrame(c.x-r, c.y-r, 2*r, 2*r);
    }

    /**
     * Returns the centre of the circle through three points, or null if they are collinear.
     */
    static DPoint centre(double x1, double y1, double x2, double y2, double x3, double y3) {
        double bx = x2-x1, by = y2-y1, cx = x3-x1, cy = y3-y1;
        double d = 2*(bx*cy-by*cx);
        if (d == 0)
            return null;
        double b2 = bx*bx+by*by, c2 = cx*cx+cy*cy;
        return new DPoint(x1+(cy*b2-by*c2)/d, y1+(bx*c2-cx*b2)/d);
    }
}
