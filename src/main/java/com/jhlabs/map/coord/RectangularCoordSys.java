package com.jhlabs.map.coord;

import com.jhlabs.map.CoordinateSystem;

/**
 * Plain x and y in map units.
 */
public class RectangularCoordSys extends CoordinateSystem {
    static final long serialVersionUID = 2925466207616932557L;

    public RectangularCoordSys() {
        name = "Rectangular";
    }
}
