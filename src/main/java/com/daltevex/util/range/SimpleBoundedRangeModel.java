/*
 * Holds a fixed bounded range of doubles, set once in the constructor and read back through the
 * MBoundedRangeModel getters.
 */
package com.daltevex.util.range;

/**
 * A fixed bounded range of doubles.
 */
public class SimpleBoundedRangeModel implements MBoundedRangeModel {

    private final double value;
    private final double extent;
    private final double minimum;
    private final double maximum;

    /**
     * Stores the four numbers exactly as passed, with no clamping or reordering; for example (5,
     * 2, 0, 10) describes the span 5..7 inside 0..10.
     */
    public SimpleBoundedRangeModel(double value, double extent, double minimum, double maximum) {
        this.value = value;
        this.extent = extent;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public double getExtent() {
        return extent;
    }

    @Override
    public double getMinimum() {
        return minimum;
    }

    @Override
    public double getMaximum() {
        return maximum;
    }
}
