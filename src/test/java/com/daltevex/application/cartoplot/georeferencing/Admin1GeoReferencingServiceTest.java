/*
 * Checks that the admin-1 service turns a state or province name into that region's outline, by
 * testing whether known city points (x = longitude, y = latitude) fall inside each row's geometry.
 */
package com.daltevex.application.cartoplot.georeferencing;

import com.daltevex.molap.dataframe.DataFrame;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

import java.io.StringReader;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Admin1GeoReferencingServiceTest {

    @Test
    void placesRowsOnTheOutlineOfTheNamedRegion() throws Exception {
        DataFrame<Integer, String, Object> frame = DataFrame.readCSV(new StringReader("state,votes\nTexas,3\nOntario,2\n"));
        Admin1GeoReferencingService<Integer, String> service = new Admin1GeoReferencingService<>(frame);
        GeometryFactory f = new GeometryFactory();
        assertTrue(service.getGeometry(0).contains(f.createPoint(new Coordinate(-97.7, 30.3))));   // Austin
        assertTrue(service.getGeometry(1).contains(f.createPoint(new Coordinate(-79.4, 43.7))));   // Toronto
        // The cross-check keeps a service that gave every row the same large shape from passing,
        // because Ontario's outline must not hold the Texas point.
        assertFalse(service.getGeometry(1).contains(f.createPoint(new Coordinate(-97.7, 30.3))));
    }
}
