package com.daltevex.cartoplot.georeferencing;

import org.locationtech.jts.geom.Geometry;

/**
 * Places the rows of a data frame: turns a row into a JTS geometry in degrees, x = longitude and y = latitude.
 */
public interface GeoReferencingService<R> {

    /**
     * The row's point, polygon or multipolygon, or null when the row cannot be placed (yet). Rows with equal
     * places may share one geometry.
     */
    Geometry getGeometry(R row);

    /**
     * How well the service fits the columns of its data frame: 0 when it can place no row, 1 for a place name to
     * geocode, 2 for names matched against bundled outlines, 3 for coordinates or geometries held in the frame.
     */
    int getFit();

    void addGeoReferencingServiceListener(GeoReferencingServiceListener listener);

    void removeGeoReferencingServiceListener(GeoReferencingServiceListener listener);
}
