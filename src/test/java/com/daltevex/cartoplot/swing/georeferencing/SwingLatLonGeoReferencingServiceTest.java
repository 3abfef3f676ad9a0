/*
 * Checks that the service reads the Latitude and Longitude columns into a point with x as
 * longitude and y as latitude, and that blank cells leave the row unplaced.
 */
package com.daltevex.cartoplot.swing.georeferencing;

import com.daltevex.molap.dataframe.DataFrame;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Point;

import java.io.StringReader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class SwingLatLonGeoReferencingServiceTest {

    @Test
    void placesEachRowAtItsLongitudeAndLatitude() throws Exception {
        DataFrame<Integer, String, Object> frame = DataFrame.readCSV(new StringReader("name,Latitude,Longitude\nZurich,47.4,8.5\nNowhere,,\n"));
        SwingLatLonGeoReferencingService<Integer, String> service = new SwingLatLonGeoReferencingService<>(frame);
        Point p = (Point) service.getGeometry(0);
        // x is the longitude, even though Latitude comes first in the CSV.
        assertEquals(8.5, p.getX(), 1e-9);
        assertEquals(47.4, p.getY(), 1e-9);
        assertNull(service.getGeometry(1));
    }
}
