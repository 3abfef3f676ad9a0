/*
 * Asks the Google geocoding service for a place name and returns the first result's location as a
 * JTS point. The base class calls geocode on its single background thread and caches whatever
 * comes back, null included.
 */
package com.daltevex.application.cartoplot.georeferencing;

import com.daltevex.molap.dataframe.DataFrame;
import com.google.code.geocoder.AdvancedGeoCoder;
import com.google.code.geocoder.GeocoderRequestBuilder;
import com.google.code.geocoder.model.GeocodeResponse;
import com.google.code.geocoder.model.GeocoderStatus;
import com.google.code.geocoder.model.LatLng;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Point;

import java.io.IOException;

/**
 * Geocodes place names through the Google geocoding service, over {@link AdvancedGeoCoder} (whose base URL is
 * the system property {@value AdvancedGeoCoder#BASE_URL_PROPERTY}).
 */
public class GoogleGeoReferencingService<R, C> extends GeocodingGeoReferencingService<R, C> {

    /**
     * One geocoder is shared by all instances, and calls reach it one at a time from that thread.
     */
    private static final AdvancedGeoCoder GEOCODER = new AdvancedGeoCoder();

    public GoogleGeoReferencingService(DataFrame<R, C, ?> dataFrame) {
        super(dataFrame);
    }

    @Override
    protected Point geocode(String name) throws IOException {
        GeocodeResponse response = GEOCODER.geocode(new GeocoderRequestBuilder().setAddress(name).getGeocoderRequest());
        // No results counts as an answer, not an error: null records that the name has no place.
        if (response.getStatus() == GeocoderStatus.ZERO_RESULTS) {
            return null;
        }
        // Any other status, or OK with an empty result list, becomes an IOException, which the
        // base class logs before storing null for the name.
        if (response.getStatus() != GeocoderStatus.OK || response.getResults().isEmpty()) {
            throw new IOException("status " + response.getStatus());
        }
        LatLng location = response.getResults().get(0).getGeometry().getLocation();
        // JTS keeps longitude in x and latitude in y, so lng goes first.
        return GEOMETRY_FACTORY.createPoint(new Coordinate(location.getLng().doubleValue(), location.getLat().doubleValue()));
    }
}
