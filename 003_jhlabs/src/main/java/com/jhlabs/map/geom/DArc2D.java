package com.jhlabs.map.geom;

import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An open circular arc geometry; its handles are the start, middle and end points.
 */
public class DArc2D extends Arc2D.Double implements Geometry {
    static final long serialVersionUID = 5216460735301536349L;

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

    private DPoint[] getHandlePoints() {
        double a = Math.toRadians(-(getAngleStart()+getAngleExtent()/2));
        Point2D s = getStartPoint(), e = getEndPoint();
        return new DPoint[] { new DPoint(s), new DPoint(getCenterX()+Math.cos(a)*getWidth()/2, getCenterY()+Math.sin(a)*getHeight()/2), new DPoint(e) };
    }

    private void setArc(DPoint[] p) {
        setArc(p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y);
    }

    public DPoint getReferencePoint() {
        Rectangle2D r = getBounds2D();
        return new DPoint(r.getCenterX(), r.getCenterY());
    }

    public void transform(DTransform t) {
        DPoint[] p = getHandlePoints();
        for (int i = 0; i < p.length; i++)
            t.transform(p[i], p[i]);
        setArc(p);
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
        return getHandlePoints()[handle];
    }

    public void setHandlePoint(int handle, double x, double y) {
        DPoint[] p = getHandlePoints();
        p[handle].setLocation(x, y);
        setArc(p);
    }
}
