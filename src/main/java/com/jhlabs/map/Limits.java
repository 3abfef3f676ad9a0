package com.jhlabs.map;

/**
 * A clipping rectangle given by its edges; top is the smaller y.
 */
public class Limits {
    public double left, top, right, bottom;

    public Limits(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
