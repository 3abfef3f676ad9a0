/*
 * Checks that a plate carrée projection centred at 20 degrees east maps a degree point to radians
 * about that centre, so -75.5 - 20 = -95.5 with latitude unchanged, and that inverting returns the
 * original degrees.
 */
package com.jhlabs.map.proj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class PlateCarreeProjectionTest {

    /** Projecting a lon/lat point about a shifted centre and inverting it gives the point back. */
    @Test
    void forwardThenInverseGivesPointBack() {
        Projection projection = new PlateCarreeProjection();
        projection.setProjectionLongitude(Math.toRadians(20));
        projection.initialize();
        Point2D.Double p = projection.transform(new Point2D.Double(-75.5, 40.25), null);
        assertEquals(Math.toRadians(-95.5), p.x, 1e-12);
        assertEquals(Math.toRadians(40.25), p.y, 1e-12);
        projection.inverseTransform(p, p);
        assertEquals(-75.5, p.x, 1e-9);
        assertEquals(40.25, p.y, 1e-9);
    }
}
