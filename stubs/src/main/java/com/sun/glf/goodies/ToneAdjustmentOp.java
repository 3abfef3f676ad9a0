// Stands in for a class of com.sun.glf.goodies, an old vendor sample package that no registry
// serves; written from the calls the layer effects make.
package com.sun.glf.goodies;

import java.awt.Color;

/**
 * An image op that gives shadows, mid-tones and highlights new colours: each of red, green and
 * blue goes through a curve from the shadow colour at 0 through the mid-tone colour at the middle
 * to the highlight colour at 255. A null colour keeps that tone (black, mid gray, white), so three
 * nulls leave the image as it is. Alpha is kept.
 */
public class ToneAdjustmentOp extends PixelOp {
    private final int[][] curves = new int[3][256];

    public ToneAdjustmentOp(Color shadow, Color mid, Color highlight) {
        int[] s = rgb(shadow, Color.black), m = rgb(mid, new Color(128, 128, 128)), h = rgb(highlight, Color.white);
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < 256; i++) {
                // Quadratic through (0, s), (128, m), (255, h).
                double v = s[c] * (i - 128.0) * (i - 255.0) / (128.0 * 255.0)
                        - m[c] * i * (i - 255.0) / (128.0 * 127.0)
                        + h[c] * i * (i - 128.0) / (255.0 * 127.0);
                curves[c][i] = Math.max(0, Math.min(255, (int) Math.round(v)));
            }
        }
    }

    private static int[] rgb(Color c, Color dflt) {
        if (c == null)
            c = dflt;
        return new int[] { c.getRed(), c.getGreen(), c.getBlue() };
    }

    int filterRGB(int x, int y, int argb) {
        return (argb & 0xff000000) | curves[0][(argb >> 16) & 0xff] << 16 | curves[1][(argb >> 8) & 0xff] << 8
                | curves[2][argb & 0xff];
    }
}
