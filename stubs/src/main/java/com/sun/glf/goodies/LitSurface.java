// Stands in for a class of com.sun.glf.goodies, an old vendor sample package that no registry
// serves; written from the calls the layer effects make.
package com.sun.glf.goodies;

import java.util.ArrayList;
import java.util.List;

/**
 * A surface lit by directional lights. Each pixel colour is scaled by the ambient light plus the
 * diffuse light its normal catches (the two summing to 1 for light falling straight on), and gets
 * a specular highlight; without an elevation map the surface is flat.
 */
public class LitSurface {
    private final double ambient;
    private final LitSurfaceType type;
    private final ElevationMap elevationMap;
    private final List<DirectionalLight> lights = new ArrayList<DirectionalLight>();

    public LitSurface(double ambient, LitSurfaceType type, ElevationMap elevationMap) {
        this.ambient = ambient;
        this.type = type;
        this.elevationMap = elevationMap;
    }

    public void addLight(DirectionalLight light) {
        lights.add(light);
    }

    /**
     * Shades the ARGB pixel at (x, y); alpha is kept.
     */
    int shade(int argb, int x, int y, double[] n) {
        if (elevationMap != null && x < elevationMap.width && y < elevationMap.height)
            elevationMap.getNormal(x, y, n);
        else {
            n[0] = n[1] = 0;
            n[2] = 1;
        }
        double r = ((argb >> 16) & 0xff) / 255.0, g = ((argb >> 8) & 0xff) / 255.0, b = (argb & 0xff) / 255.0;
        double fr = ambient, fg = ambient, fb = ambient, sr = 0, sg = 0, sb = 0;
        for (DirectionalLight light : lights) {
            double[] l = light.direction;
            double d = n[0] * l[0] + n[1] * l[1] + n[2] * l[2];
            if (d <= 0)
                continue;
            double k = (1 - ambient) * type.diffuse * d;
            fr += k * light.red;
            fg += k * light.green;
            fb += k * light.blue;
            if (type.specular > 0) {
                // Blinn highlight, with the viewer straight above the image.
                double hx = l[0], hy = l[1], hz = l[2] + 1, len = Math.sqrt(hx * hx + hy * hy + hz * hz);
                double s = type.specular * Math.pow(Math.max(0, (n[0] * hx + n[1] * hy + n[2] * hz) / len), type.shininess);
                sr += s * light.red * (type.metallic ? r : 1);
                sg += s * light.green * (type.metallic ? g : 1);
                sb += s * light.blue * (type.metallic ? b : 1);
            }
        }
        return (argb & 0xff000000) | clamp(r * fr + sr) << 16 | clamp(g * fg + sg) << 8 | clamp(b * fb + sb);
    }

    private static int clamp(double v) {
        return Math.max(0, Math.min(255, (int) (v * 255 + 0.5)));
    }
}
