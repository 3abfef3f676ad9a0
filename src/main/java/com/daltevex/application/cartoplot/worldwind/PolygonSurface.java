/*
 * Extends the World Wind SurfacePolygon so each polygon keeps the value passed in at construction,
 * which can be read back later with getRow.
 */
package com.daltevex.application.cartoplot.worldwind;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;

public class PolygonSurface<Row> extends SurfacePolygon {

    /**
     * Set once by either constructor and never reassigned; null is accepted because neither
     * constructor checks it.
     */
    private final Row row;

    public PolygonSurface(final Iterable<? extends LatLon> locations, final Row row) {
        super(locations);
        this.row = row;
    }

    /**
     * Passes the given normal-state shape attributes to the superclass along with the locations.
     */
    public PolygonSurface(final ShapeAttributes normalAttrs, final Iterable<? extends LatLon> locations, final Row row) {
        super(normalAttrs, locations);
        this.row = row;
    }

    public Row getRow() {
        return row;
    }
}
