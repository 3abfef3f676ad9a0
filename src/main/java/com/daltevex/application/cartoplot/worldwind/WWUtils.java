package com.daltevex.application.cartoplot.worldwind;

import gov.nasa.worldwind.geom.LatLon;

import org.locationtech.jts.geom.Coordinate;

/**
 * Conversions between JTS geometry and WorldWind types.
 */
public class WWUtils {

    private WWUtils() {
    }

    /**
     * JTS keeps longitude in x and latitude in y.
     */
    public static LatLon CoordToLatLon(Coordinate coordinate) {
        return LatLon.fromDegrees(coordinate.y, coordinate.x);
    }
}
