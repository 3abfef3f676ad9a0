package com.daltevex.colormap;

/**
 * A colour map that can be edited and tells its listeners of every edit.
 */
public interface MutableColorMap<N> extends ColorMap<N> {

    void addColorMapListener(ColorMapListener listener);

    void removeColorMapListener(ColorMapListener listener);
}
