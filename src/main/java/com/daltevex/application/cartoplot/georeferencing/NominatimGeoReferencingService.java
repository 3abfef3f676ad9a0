/*
 * Looks up a place name with one HTTP search request to a Nominatim service and returns the top
 * match as a JTS point. The base URL is read on every call, so changing the system property
 * affects the next lookup.
 */
package com.daltevex.application.cartoplot.georeferencing;

import com.daltevex.molap.dataframe.DataFrame;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Point;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Geocodes place names through a Nominatim (OpenStreetMap) search service, whose base URL is the system property
 * {@value #BASE_URL_PROPERTY}.
 */
public class NominatimGeoReferencingService<R, C> extends GeocodingGeoReferencingService<R, C> {

    public static final String BASE_URL_PROPERTY = "cartoplot.nominatim.url";

    public NominatimGeoReferencingService(DataFrame<R, C, ?> dataFrame) {
        super(dataFrame);
    }

    @Override
    protected Point geocode(String name) throws IOException {
        // Falls back to the public OpenStreetMap server when the property is unset.
        String base = System.getProperty(BASE_URL_PROPERTY, "https://nominatim.openstreetmap.org");
        // With limit=1 at most one match comes back. The name is URL-encoded as UTF-8, so "New
        // York" is sent as "New+York".
        URL url = new URL(base + "/search?format=json&limit=1&q=" + URLEncoder.encode(name, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "CartoPlot");
        // getInputStream throws an IOException on an HTTP error status, which the base class logs
        // and caches as no place.
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            JsonArray results = JsonParser.parseReader(in).getAsJsonArray();
            // An empty array means the service knows no such place.
            if (results.size() == 0) {
                return null;
            }
            JsonObject place = results.get(0).getAsJsonObject();
            // Longitude goes into x and latitude into y, matching the order of the other services.
            return GEOMETRY_FACTORY.createPoint(new Coordinate(place.get("lon").getAsDouble(), place.get("lat").getAsDouble()));
        } finally {
            // Runs whether parsing succeeds or throws, so the connection is released on every
            // call.
            connection.disconnect();
        }
    }
}
