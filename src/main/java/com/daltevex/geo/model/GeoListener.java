package com.daltevex.geo.model;

/**
 * Listener told when the geometries of a GeoModel have changed.
 */
public interface GeoListener {

    void geoModelChanged(GeoModel model);
}
