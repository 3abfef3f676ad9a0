package com.jhlabs.image;

/**
 * A colormap that interpolates colours with a Catmull-Rom spline through knots at positions
 * 0..255, each knot holding a packed ARGB colour.
 */
public class SplineColormap implements Colormap {
    public int[] xKnots;
    public int[] yKnots;

    /**
     * A ramp from black to white.
     */
    public SplineColormap() {
        this(new int[] { 0, 255 }, new int[] { 0xff000000, 0xffffffff });
    }

    /**
     * The x positions must be in ascending order.
     */
    public SplineColormap(int[] xKnots, int[] yKnots) {
        this.xKnots = xKnots;
        this.yKnots = yKnots;
    }

    public int getNumKnots() {
        return xKnots.length;
    }

    public int getColor(float v) {
        int n = getNumKnots();
        float x = v * 255;
        if (x <= xKnots[0])
            return yKnots[0];
        if (x >= xKnots[n - 1])
            return yKnots[n - 1];
        int i = 0;
        while (i < n - 2 && x >= xKnots[i + 1])
            i++;
        int span = xKnots[i + 1] - xKnots[i];
        float t = span == 0 ? 0 : (x - xKnots[i]) / span;
        int p0 = yKnots[Math.max(i - 1, 0)], p1 = yKnots[i], p2 = yKnots[i + 1], p3 = yKnots[Math.min(i + 2, n - 1)];
        int rgb = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            float c0 = (p0 >> shift) & 0xff, c1 = (p1 >> shift) & 0xff, c2 = (p2 >> shift) & 0xff, c3 = (p3 >> shift) & 0xff;
            float c = 0.5f * (2 * c1 + (c2 - c0) * t + (2 * c0 - 5 * c1 + 4 * c2 - c3) * t * t
                    + (3 * c1 - c0 - 3 * c2 + c3) * t * t * t);
            int k = Math.max(0, Math.min(255, Math.round(c)));
            rgb |= k << shift;
        }
        return rgb;
    }

    /**
     * The map file form, color-spline( x argb x argb ... ) with decimal numbers, which MapReader
     * reads back into a SplineColormap.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("color-spline(");
        for (int i = 0; i < getNumKnots(); i++)
            sb.append(i == 0 ? "" : " ").append(xKnots[i]).append(' ').append(yKnots[i]);
        return sb.append(')').toString();
    }
}
