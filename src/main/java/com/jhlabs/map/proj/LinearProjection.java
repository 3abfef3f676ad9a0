/*
 * The identity projection: project and projectInverse copy x,y unchanged. transform and
 * inverseTransform are overridden so that the base conversion to radians and the longitude
 * wrapping are skipped.
 */
package com.jhlabs.map.proj;

import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * The identity projection: map units pass through unchanged. The default for every view.
 */
public class LinearProjection extends Projection {
    static final long serialVersionUID = 6418447286839347185L;

    protected Point2D.Double project(double x, double y, Point2D.Double dst) {
        dst.x = x;
        dst.y = y;
        return dst;
    }

    protected Point2D.Double projectInverse(double x, double y, Point2D.Double dst) {
        return project(x, y, dst);
    }

    public Point2D.Double transform(Point2D.Double src, Point2D.Double dst) {
        if (dst == null)
            dst = new Point2D.Double();
        // Without the wrapping, x = 400 stays 400.
        return project(src.x, src.y, dst);
    }

    public Point2D.Double inverseTransform(Point2D.Double src, Point2D.Double dst) {
        return transform(src, dst);
    }

    /**
     * Unbounded, so there is no outline.
     */
    public Shape getBoundingShape() {
        return null;
    }

    public boolean isRectilinear() {
        // Being rectilinear, projectPath neither flattens its curves nor splits its lines.
        return true;
    }

    public String toString() {
        return "None";
    }
}
