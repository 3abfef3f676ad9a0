package com.daltevex.colormap;

/**
 * Gives the colour of a value; N is the toolkit's colour class.
 */
public interface ColorMap<N> {

    /**
     * Never null: values the map cannot place get its colour for missing values.
     */
    CPColor<N> getColor(Object value);
}
