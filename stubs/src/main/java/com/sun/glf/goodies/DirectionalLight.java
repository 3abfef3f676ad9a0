// Stands in for a class of com.sun.glf.goodies, an old vendor sample package that no registry
// serves; written from the calls the layer effects make.
package com.sun.glf.goodies;

import java.awt.Color;

/**
 * A light from far away: direction (x, y, z) points from the surface towards the light, with
 * x to the right, y down the image and z out of it.
 */
public class DirectionalLight {
    final double[] direction = new double[3];
    final double red, green, blue;

    public DirectionalLight(double[] direction, double intensity, Color color) {
        double len = Math.sqrt(direction[0] * direction[0] + direction[1] * direction[1] + direction[2] * direction[2]);
        for (int i = 0; i < 3; i++)
            this.direction[i] = len == 0 ? (i == 2 ? 1 : 0) : direction[i] / len;
        red = intensity * color.getRed() / 255;
        green = intensity * color.getGreen() / 255;
        blue = intensity * color.getBlue() / 255;
    }
}
