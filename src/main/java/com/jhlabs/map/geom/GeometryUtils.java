package com.jhlabs.map.geom;

import java.awt.geom.Line2D;

/**
 * Static helpers for geometric tests.
 */
public class GeometryUtils {

    /**
     * Tests whether (px,py) lies within radius of the segment (x1,y1)-(x2,y2).
     */
    public static boolean pointNearLine(double px, double py, double x1, double y1, double x2, double y2, double radius) {
        return Line2D.ptSegDistSq(x1, y1, x2, y2, px, py) <= radius*radius;
    }
}
