/*
 * Checks that the service finds the WKT cells in a column named "outline", parses each row into a
 * JTS geometry, and returns null for an empty cell.
 */
package com.daltevex.cartoplot.swing.georeferencing;

import com.daltevex.molap.dataframe.DataFrame;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;

import java.io.StringReader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class SwingGeometryGeoReferencingServiceTest {

    @Test
    void takesEachRowsGeometryFromItsWktColumn() throws Exception {
        DataFrame<Integer, String, Object> frame = DataFrame.readCSV(new StringReader(
                "name,outline\nsquare,\"POLYGON ((0 0, 2 0, 2 2, 0 2, 0 0))\"\nempty,\n"));
        Geometry g = new SwingGeometryGeoReferencingService<Integer, String>(frame).getGeometry(0);
        assertEquals("Polygon", g.getGeometryType());
        // The 2 × 2 square has an area of 4.
        assertEquals(4.0, g.getArea(), 1e-9);
        // A fresh service reads the empty cell in row 1 and must return null.
        assertNull(new SwingGeometryGeoReferencingService<Integer, String>(frame).getGeometry(1));
    }
}
