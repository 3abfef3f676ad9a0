package com.jhlabs.image;

/**
 * A mapping from a value in the range 0..1 to a packed ARGB colour.
 */
public interface Colormap {
    public int getColor(float v);
}
