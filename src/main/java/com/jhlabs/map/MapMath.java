package com.jhlabs.map;

import com.jhlabs.map.geom.DRectangle;

import java.awt.geom.Rectangle2D;

/**
 * Static mathematical helpers for maps: angles, distances and nice scale numbers.
 */
public class MapMath {

    /**
     * The whole world in degrees of longitude and latitude.
     */
    public final static Rectangle2D WORLD_BOUNDS = new DRectangle(-180, -90, 360, 180);

    public static double distance(double dx, double dy) {
        return Math.sqrt(dx*dx+dy*dy);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static double radToDeg(double r) {
        return Math.toDegrees(r);
    }

    /**
     * Reduces an angle in radians to [0, 2pi).
     */
    public static double normalizeAngle(double a) {
        a %= 2*Math.PI;
        return a < 0 ? a+2*Math.PI : a;
    }

    /**
     * Limits a latitude in degrees to [-90, 90].
     */
    public static double normalizeLatitude(double lat) {
        return Math.max(-90, Math.min(90, lat));
    }

    /**
     * Wraps a longitude in degrees into [-180, 180].
     */
    public static double normalizeLongitude(double lon) {
        while (lon > 180)
            lon -= 360;
        while (lon < -180)
            lon += 360;
        return lon;
    }

    /**
     * The angle in radians between two points on the sphere, given in radians.
     */
    public static double greatCircleDistance(double lon1, double lat1, double lon2, double lat2) {
        double dlat = Math.sin((lat2-lat1)/2);
        double dlon = Math.sin((lon2-lon1)/2);
        double a = dlat*dlat+Math.cos(lat1)*Math.cos(lat2)*dlon*dlon;
        return 2*Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * The fractional part, with the sign of x: frac(-1.25) is -0.25.
     */
    public static double frac(double x) {
        return x-(long)x;
    }

    /**
     * The magnitude of the first argument with the sign of the second.
     */
    public static int takeSign(int magnitude, int sign) {
        return sign < 0 ? -Math.abs(magnitude) : Math.abs(magnitude);
    }

    /**
     * A number of the form 1, 2, 5 or 10 times a power of ten near range: the nearest one if round
     * is set, else the smallest not below it.
     */
    public static double niceNumber(double range, boolean round) {
        if (range <= 0)
            return 0;
        double exponent = Math.floor(Math.log10(range));
        double f = range/Math.pow(10, exponent);
        double nf;
        if (round)
            nf = f < 1.5 ? 1 : f < 3 ? 2 : f < 7 ? 5 : 10;
        else
            nf = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
        return nf*Math.pow(10, exponent);
    }
}
