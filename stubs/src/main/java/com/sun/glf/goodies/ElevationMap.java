// Stands in for a class of com.sun.glf.goodies, an old vendor sample package that no registry
// serves; written from the calls the layer effects make.
package com.sun.glf.goodies;

import java.awt.image.BufferedImage;

/**
 * A height field made from an image: opaque pixels stand higher than transparent ones and
 * brighter pixels higher than darker ones, scaled to maxHeight pixels; when not raised the
 * heights are turned upside down, so shapes are sunk into the surface.
 */
public class ElevationMap {
    final int width, height;
    private final float[] heights;

    public ElevationMap(BufferedImage image, boolean raised, int maxHeight) {
        width = image.getWidth();
        height = image.getHeight();
        heights = new float[width * height];
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            image.getRGB(0, y, width, 1, row, 0, width);
            for (int x = 0; x < width; x++) {
                int p = row[x];
                int lum = (77 * ((p >> 16) & 0xff) + 151 * ((p >> 8) & 0xff) + 28 * (p & 0xff)) >> 8;
                float h = ((p >>> 24) / 255f) * (0.5f + lum / 510f);
                heights[y * width + x] = maxHeight * (raised ? h : 1 - h);
            }
        }
    }

    float getHeight(int x, int y) {
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        return heights[y * width + x];
    }

    /**
     * Puts the unit surface normal at (x, y), from central differences, into n.
     */
    void getNormal(int x, int y, double[] n) {
        double dx = (getHeight(x + 1, y) - getHeight(x - 1, y)) / 2;
        double dy = (getHeight(x, y + 1) - getHeight(x, y - 1)) / 2;
        double len = Math.sqrt(dx * dx + dy * dy + 1);
        n[0] = -dx / len;
        n[1] = -dy / len;
        n[2] = 1 / len;
    }
}
