package com.daltevex.colormap;

/**
 * Told when a mutable colour map changes.
 */
public interface ColorMapListener {

    void colorMapChanged(ColorMapEvent event);
}
