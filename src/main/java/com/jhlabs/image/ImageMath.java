package com.jhlabs.image;

/**
 * Static helpers for image arithmetic.
 */
public class ImageMath {

    /**
     * Returns 0 for x below a, 1 for x at or above b, and a smooth Hermite step in between.
     */
    public static float smoothStep(float a, float b, float x) {
        if (x < a)
            return 0;
        if (x >= b)
            return 1;
        x = (x - a) / (b - a);
        return x * x * (3 - 2 * x);
    }
}
