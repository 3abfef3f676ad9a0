package com.daltevex.colormap;

/**
 * A colour given by a colour map, wrapping the colour object of the toolkit in use (for Swing a java.awt.Color).
 */
public final class CPColor<N> {

    private final N nativeColor;

    public CPColor(N nativeColor) {
        this.nativeColor = nativeColor;
    }

    public N getNativeColor() {
        return nativeColor;
    }
}
