package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UnitsTest {

    /** Units found by their config word convert feet to metres. */
    @Test
    void feetToMetres() {
        Unit feet = Units.findUnits("feet");
        Unit metres = Units.findUnits("metres");
        assertEquals(3.048, Units.convert(10, feet, metres), 1e-12);
        assertEquals(metres, Units.findUnits(metres.toString()));
    }
}
