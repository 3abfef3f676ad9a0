/*
 * Turns a layer's image gray by converting its colours through the standard gray colour space,
 * with no settings to edit or save.
 */
package com.jhlabs.map.effect;

import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;

import java.awt.Graphics;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;

public class GrayscaleEffect extends AbstractLayerEffect {
    public BufferedImage applyEffect( Graphics g, BufferedImage image, MapPainter view ) {
        BufferedImageOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
        // Filtering into the image itself keeps its own type, so colours pass through gray and
        // come back as equal levels.
        return op.filter( image, image );
    }

    public void write( MapWriter out ) {
        out.startObject( "grayscale-effect" );
        out.endObject();
    }

    public String toString() {
        return "Grayscale";
    }
}
