/*
 * Fills shapes into a white 120 × 120 RGB image and counts black pixels to check PolygonFiller. A
 * right triangle must cover close to its geometric area with the right side shaded, and a square
 * clipped by another square must cover exactly their overlap.
 */
package com.jhlabs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PolygonFillerTest {

    /**
     * In a TYPE_INT_RGB image getRGB reports opaque black as 0xff000000.
     */
    static int filled(BufferedImage image) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) == 0xff000000)
                    n++;
        return n;
    }

    @Test
    void fillsPolygonAndClippedPolygon() {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 120, 120);
        g.setColor(Color.black);
        // a triangle of area 80 * 80 / 2
        new PolygonFiller().fillPolygon(g, new Polygon(new int[] { 10, 90, 10 }, new int[] { 10, 10, 90 }, 3));
        int triangle = filled(image);
        // The triangle's area is 80 × 80 / 2 = 3200; up to 120 pixels of slack allow for
        // rasterizing the edges.
        assertTrue(Math.abs(triangle - 3200) < 120, "triangle filled: " + triangle);
        // (20, 20) lies inside; (80, 80) lies past the hypotenuse x + y = 100.
        assertEquals(0xff000000, image.getRGB(20, 20));
        assertEquals(0xffffffff, image.getRGB(80, 80));

        g.setColor(Color.white);
        // The image is wiped white again so the second count measures only the clipped fill.
        g.fillRect(0, 0, 120, 120);
        g.setColor(Color.black);
        new PolygonFiller().fillClippedPolygon(g, new Polygon(new int[] { 10, 90, 90, 10 }, new int[] { 10, 10, 90, 90 }, 4),
            new Polygon(new int[] { 50, 110, 110, 50 }, new int[] { 50, 50, 110, 110 }, 4));
        // The squares overlap from 50 to 90 on both axes, which gives 40 × 40 = 1600 pixels.
        assertEquals(1600, filled(image), "the 40 x 40 overlap");
        g.dispose();
    }
}
