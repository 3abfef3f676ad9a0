/*
 * A point geometry: a Point2D.Double that also carries the Geometry handle and transform methods,
 * and whose Shape methods treat it as having no area. Its single handle is the point itself, and
 * transform moves it in place through the given DTransform. Its bounds are an empty rectangle at
 * the point, it contains nothing, and it intersects a rectangle only when it lies inside or on the
 * edge.
 */
package com.jhlabs.map.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A point in map units that can serve as a feature geometry.
 */
public class DPoint extends Point2D.Double implements Geometry {
    static final long serialVersionUID = 4611519461413298713L;

    public DPoint() {
    }

    public DPoint(double x, double y) {
        super(x, y);
    }

    public DPoint(Point2D p) {
        super(p.getX(), p.getY());
    }

    public DPoint getReferencePoint() {
        return new DPoint(x, y);
    }

    public void transform(DTransform t) {
        // The interface allows dst to be src, so the point is overwritten with its transformed
        // position.
        t.transform(this, this);
    }

    public String getType() {
        return "Point";
    }

    public Geometry simplify() {
        return null;
    }

    public int getNumHandles() {
        return 1;
    }

    /**
     * There is only one handle, so the index is ignored.
     */
    public DPoint getHandlePoint(int handle) {
        return new DPoint(x, y);
    }

    public void setHandlePoint(int handle, double x, double y) {
        setLocation(x, y);
    }

    public Rectangle getBounds() {
        return getBounds2D().getBounds();
    }

    public Rectangle2D getBounds2D() {
        return new DRectangle(x, y, 0, 0);
    }

    /**
     * A point has no interior, so every containment test below returns false.
     */
    public boolean contains(double x, double y) {
        return false;
    }

    public boolean contains(Point2D p) {
        return false;
    }

    public boolean intersects(double x, double y, double w, double h) {
        // The edges count as inside: (5,5) intersects the rectangle at (0,0) of size 5x5, because
        // 5 <= 0+5.
        return this.x >= x && this.y >= y && this.x <= x+w && this.y <= y+h;
    }

    public boolean intersects(Rectangle2D r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public boolean contains(double x, double y, double w, double h) {
        return false;
    }

    public boolean contains(Rectangle2D r) {
        return false;
    }

    /**
     * A zero-length line, so that a stroke draws a dot at the point.
     */
    public PathIterator getPathIterator(AffineTransform at) {
        return new Line2D.Double(x, y, x, y).getPathIterator(at);
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return getPathIterator(at);
    }
}
