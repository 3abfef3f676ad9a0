/*
 * Checks that country names resolve to outlines both as a lower-case full name and as a
 * three-letter code, and that an unknown name gives null; city points lie inside the matching
 * outline.
 */
package com.daltevex.cartoplot.swing.georeferencing.country;

import com.daltevex.molap.dataframe.DataFrame;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

import java.io.StringReader;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CountryGeoReferencingServiceTest {

    @Test
    void placesRowsOnTheOutlineOfTheNamedCountry() throws Exception {
        // The rows mix a lower-case name, an upper-case code and a made-up name, one form per row.
        DataFrame<Integer, String, Object> frame = DataFrame.readCSV(new StringReader("country,gdp\nfrance,3\nITA,2\nAtlantis,1\n"));
        CountryGeoReferencingService<Integer, String> service = new CountryGeoReferencingService<>(frame);
        GeometryFactory f = new GeometryFactory();
        assertTrue(service.getGeometry(0).contains(f.createPoint(new Coordinate(2.35, 48.85))));   // Paris
        assertTrue(service.getGeometry(1).contains(f.createPoint(new Coordinate(12.5, 41.9))));    // Rome
        assertNull(service.getGeometry(2));
    }
}
