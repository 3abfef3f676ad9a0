package com.jhlabs.map.geom;

import java.awt.geom.Point2D;

/**
 * A possibly non-affine transformation of points, such as map to screen through a projection.
 */
public interface DTransform {

    /**
     * Transforms src into dst (which may be null or src itself) and returns dst.
     */
    public Point2D.Double transform(Point2D.Double src, Point2D.Double dst);

    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts);

    public Point2D.Double inverseTransform(Point2D.Double src, Point2D.Double dst);

    public void inverseTransform(double[] src, int srcOff, double[] dst, int dstOff, int numPts);
}
