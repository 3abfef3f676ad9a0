package com.daltevex.color;

import java.awt.Color;

/**
 * A continuous palette: a colour for each fraction 0..1.
 */
public interface ColormapModel {

    Color getColor(double fraction);
}
