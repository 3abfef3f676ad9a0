// Stands in for a class of com.sun.glf.goodies, an old vendor sample package that no registry
// serves; written from the calls the layer effects make.
package com.sun.glf.goodies;

import java.awt.image.Kernel;

/**
 * A square Gaussian blur kernel of the given radius (sigma = radius/3, weights summing to 1);
 * radius 0 gives the identity kernel.
 */
public class GaussianKernel extends Kernel {
    private final float[] row;

    public GaussianKernel(int radius) {
        this(weights(Math.max(0, radius)));
    }

    private GaussianKernel(float[] row) {
        super(row.length, row.length, outer(row));
        this.row = row;
    }

    /**
     * Returns the same blur as two one-dimensional kernels, horizontal then vertical, to be
     * applied one after the other.
     */
    public Kernel[] separateKernel() {
        return new Kernel[] { new Kernel(row.length, 1, row), new Kernel(1, row.length, row) };
    }

    private static float[] weights(int radius) {
        float[] w = new float[2 * radius + 1];
        double sigma = Math.max(radius / 3.0, 0.5), sum = 0;
        for (int i = 0; i < w.length; i++)
            sum += w[i] = (float) Math.exp(-(i - radius) * (i - radius) / (2 * sigma * sigma));
        for (int i = 0; i < w.length; i++)
            w[i] /= sum;
        return w;
    }

    private static float[] outer(float[] row) {
        float[] k = new float[row.length * row.length];
        for (int y = 0; y < row.length; y++)
            for (int x = 0; x < row.length; x++)
                k[y * row.length + x] = row[x] * row[y];
        return k;
    }
}
