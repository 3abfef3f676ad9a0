package com.daltevex.colormap;

import java.util.EventObject;

/**
 * The change of a colour map; its source is the map.
 */
public class ColorMapEvent extends EventObject {

    public ColorMapEvent(ColorMap<?> source) {
        super(source);
    }
}
