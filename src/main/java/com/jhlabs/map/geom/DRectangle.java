/*
 * A rectangle geometry with eight grab handles whose positions are read and written through
 * GrabHandle, indexed by EIGHT_HANDLES. Transforming it keeps it axis-aligned: the new frame is
 * the bounding box of the four transformed corners.
 */
package com.jhlabs.map.geom;

import com.jhlabs.map.GrabHandle;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle in map units that can serve as a feature geometry, with eight grab handles.
 */
public class DRectangle extends Rectangle2D.Double implements Geometry {
    static final long serialVersionUID = -2263498011950468243L;

    public DRectangle() {
    }

    public DRectangle(double x, double y, double w, double h) {
        super(x, y, w, h);
    }

    public DRectangle(Rectangle2D r) {
        super(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public DPoint getReferencePoint() {
        return new DPoint(getCenterX(), getCenterY());
    }

    /**
     * All four corners are transformed and the result is their bounding box.
     */
    public void transform(DTransform t) {
        double[] pts = { x, y, x+width, y, x, y+height, x+width, y+height };
        t.transform(pts, 0, pts, 0, 4);
        // Resets the frame to a zero-size box at the first corner, so that the adds below grow it
        // from the transformed corners alone and not from the old frame.
        setFrameFromDiagonal(pts[0], pts[1], pts[0], pts[1]);
        for (int i = 2; i < 8; i += 2)
            add(pts[i], pts[i+1]);
    }

    public String getType() {
        return "Rectangle";
    }

    public Geometry simplify() {
        return null;
    }

    public int getNumHandles() {
        return GrabHandle.EIGHT_HANDLES.length;
    }

    /**
     * The handle must lie between 0 and EIGHT_HANDLES.length-1; any other value fails on the array
     * index.
     */
    public DPoint getHandlePoint(int handle) {
        return GrabHandle.getHandle(GrabHandle.EIGHT_HANDLES[handle], this);
    }

    public void setHandlePoint(int handle, double x, double y) {
        GrabHandle.setHandle(GrabHandle.EIGHT_HANDLES[handle], x, y, this);
    }
}
