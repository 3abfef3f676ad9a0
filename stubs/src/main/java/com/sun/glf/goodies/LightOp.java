// Stands in for a class of com.sun.glf.goodies, an old vendor sample package that no registry
// serves; written from the calls the layer effects make.
package com.sun.glf.goodies;

/**
 * An image op that lights an image as the given surface.
 */
public class LightOp extends PixelOp {
    private final LitSurface surface;
    private final double[] normal = new double[3];

    public LightOp(LitSurface surface) {
        this.surface = surface;
    }

    int filterRGB(int x, int y, int argb) {
        return surface.shade(argb, x, y, normal);
    }
}
