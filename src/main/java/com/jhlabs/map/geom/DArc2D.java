package com.jhlabs.map.geom;

import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;

/**
 * An open circular arc geometry; its handles are the start, middle and end points.
 */
public class DArc2D extends Arc2D.Double implements Geometry {
    static final long serialVersionUID = 5216460735301536349L;

    /**
     * The start, middle and end points the arc was last set through, as x,y pairs.
     */
    protected double[] points;

    public DArc2D() {
        super(OPEN);
    }

    /**
     * The arc from (x1,y1) through (x2,y2) to (x3,y3). Collinear points give an empty arc.
     */
    public DArc2D(double x1, double y1, double x2, double y2, double x3, double y3) {
        super(OPEN);
        setArc(x1, y1, x2, y2, x3, y3);
    }

    protected void setArc(double x1, double y1, double x2, double y2, double x3, double y3) {
        points = new double[] { x1, y1, x2, y2, x3, y3 };
        DPoint c = DCircle3.centre(x1, y1, x2, y2, x3, y3);
        if (c == null) {
            setArc(x1, y1, 0, 0, 0, 0, OPEN);
            return;
        }
        double r = Math.hypot(x1-c.x, y1-c.y);
        double start = Math.toDegrees(-Math.atan2(y1-c.y, x1-c.x));
        double extent = Math.toDegrees(-Math.atan2(y3-c.y, x3-c.x))-start;
        while (extent < 0)
            extent += 360;
        setArcByCenter(c.x, c.y, r, start, extent, OPEN);
        if (!containsAngle(Math.toDegrees(-Math.atan2(y2-c.y, x2-c.x))))
            setAngleExtent(extent-360);
    }

    private void update() {
        setArc(points[0], points[1], points[2], points[3], points[4], points[5]);
    }

    public Object clone() {
        DArc2D a = (DArc2D)super.clone();
        a.points = points.clone();
        return a;
    }

    public DPoint getReferencePoint() {
        Rectangle2D r = getBounds2D();
        return new DPoint(r.getCenterX(), r.getCenterY());
    }

    public void transform(DTransform t) {
        t.transform(points, 0, points, 0, 3);
        update();
    }

    public String getType() {
        return "Arc";
    }

    /**
     * Returns the arc as a plain open Path.
     */
    public Geometry simplify() {
        return new Path(this);
    }

    public int getNumHandles() {
        return 3;
    }

    public DPoint getHandlePoint(int handle) {
        return new DPoint(points[2*handle], points[2*handle+1]);
    }

    public void setHandlePoint(int handle, double x, double y) {
        points[2*handle] = x;
        points[2*handle+1] = y;
        update();
    }
}
