package com.daltevex.colormap;

import java.util.Collection;

/**
 * Makes colour maps in the colour class N of one toolkit.
 */
public interface ColorMapFactory<N> {

    /**
     * A sequential map whose range min..max is split into equal segments, one colour each.
     */
    MutableColorMap<N> createAutoSegmentedColorMap(Number min, Number max);

    /**
     * A categorical map giving each of the values its own colour.
     */
    MutableColorMap<N> createQualitativeColorMap(Collection<?> values);
}
