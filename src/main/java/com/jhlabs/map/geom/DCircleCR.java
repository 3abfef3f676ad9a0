package com.jhlabs.map.geom;

import java.awt.geom.Ellipse2D;

/**
 * A circle geometry given by its centre and a point on its rim; the defining points are its
 * handles.
 */
public class DCircleCR extends Ellipse2D.Double implements Geometry {
    static final long serialVersionUID = -6170532460263858218L;

    /**
     * The defining points as x,y pairs.
     */
    protected double[] points;

    protected DCircleCR(double[] points) {
        this.points = points;
        update();
    }

    public DCircleCR(double cx, double cy, double rimX, double rimY) {
        this(new double[] { cx, cy, rimX, rimY });
    }

    public DCircleCR(double cx, double cy, double radius) {
        this(cx, cy, cx+radius, cy);
    }

    /**
     * Sets the circle's frame from the defining points.
     */
    protected void update() {
        double r = Math.hypot(points[2]-points[0], points[3]-points[1]);
        setFrame(points[0]-r, points[1]-r, 2*r, 2*r);
    }

    public Object clone() {
        DCircleCR c = (DCircleCR)super.clone();
        c.points = points.clone();
        return c;
    }

    public DPoint getReferencePoint() {
        return new DPoint(getCenterX(), getCenterY());
    }

    public void transform(DTransform t) {
        t.transform(points, 0, points, 0, points.length/2);
        update();
    }

    public String getType() {
        return "Circle";
    }

    /**
     * Returns the circle as a plain closed Path.
     */
    public Geometry simplify() {
        return new Path(this);
    }

    public int getNumHandles() {
        return points.length/2;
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
