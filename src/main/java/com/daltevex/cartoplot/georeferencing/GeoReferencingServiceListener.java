package com.daltevex.cartoplot.georeferencing;

/**
 * Told when the geometries of a geo-referencing service change, for example when geocoding results arrive.
 */
public interface GeoReferencingServiceListener {

    void geoReferencingServiceChanged();
}
