package com.jhlabs.map.proj;

import java.awt.geom.Point2D;

/**
 * The equirectangular projection with standard parallel at the equator: x = longitude and
 * y = latitude, both in radians.
 */
public class PlateCarreeProjection extends Projection {
    static final long serialVersionUID = -1508395717036669785L;

    protected Point2D.Double project(double lam, double phi, Point2D.Double dst) {
        dst.x = lam;
        dst.y = phi;
        return dst;
    }

    protected Point2D.Double projectInverse(double x, double y, Point2D.Double dst) {
        dst.x = x;
        dst.y = y;
        return dst;
    }

    public boolean isRectilinear() {
        return true;
    }

    public String toString() {
        return "Plate Carr\u00e9e";
    }
}
