package com.daltevex.application.cartoplot.projection;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;

/**
 * Flat-map projection that a flat globe applies between geographic positions and its plane.
 */
public interface Projection {

    /**
     * Maps a geographic position onto the plane of a flat globe of the given equatorial radius.
     */
    Vec4 geodeticToCartesian(Angle latitude, Angle longitude, double metersElevation, double equatorialRadius);

    /**
     * Maps a point of the plane back to a geographic position.
     */
    Position cartesianToGeodetic(Vec4 cart, double equatorialRadius);
}
