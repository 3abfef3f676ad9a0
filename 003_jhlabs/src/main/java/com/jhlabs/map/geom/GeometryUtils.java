package com.jhlabs.map.geom;

/**
 * Static helpers for geometric tests.
 */
public class GeometryUtils {

    /**
     * Tests whether (px,py) lies within radius of the segment (x1,y1)-(x2,y2).
     */
    public static boolean pointNearLine(double px, double py, double x1, double y1, double x2, double y2, double radius) {
        double dx = x2-x1;
        double dy = y2-y1;
        double len2 = dx*dx+dy*dy;
        double t = len2 == 0 ? 0 : ((px-x1)*dx+(py-y1)*dy)/len2;
        t = Math.max(0, Math.min(1, t));
        double ex = px-(x1+t*dx);
        double ey = py-(y1+t*dy);
        return ex*ex+ey*ey <= radius*radius;
    }
}
