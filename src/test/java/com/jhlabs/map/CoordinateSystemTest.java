package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jhlabs.map.geom.DPoint;

import org.junit.jupiter.api.Test;

class CoordinateSystemTest {

    /** A lat/long position is formatted with hemisphere letters and parsed back to the same point. */
    @Test
    void latLongFormatsAndParsesBack() throws Exception {
        CoordinateSystem cs = CoordinateSystem.LAT_LONG;
        String text = cs.format(2, -3.5, 51.25);
        assertEquals("3\u00b030'00\"W, 51\u00b015'00\"N", text);
        DPoint p = cs.parse(text);
        assertEquals(-3.5, p.x, 1e-9);
        assertEquals(51.25, p.y, 1e-9);
    }
}
