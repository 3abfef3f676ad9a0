/*
 * Filters a layer's image in place through an InvertLookupTable, with no settings of its own.
 */
package com.jhlabs.map.effect;

import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;

public class InvertEffect extends AbstractLayerEffect {
    public BufferedImage applyEffect(Graphics g, BufferedImage image, MapPainter view) {
        LookupTable lookup = new InvertLookupTable();
        BufferedImageOp op = new LookupOp(lookup, null);
        return op.filter(image, image);
    }

    /**
     * Only an empty "invert-effect" object is written. Unlike the effects that call
     * writeAttributes, this one adds nothing else.
     */
    public void write( MapWriter out ) {
        out.startObject( "invert-effect" );
        out.endObject();
    }
    
    public String toString() {
        return "Invert";
    }
}
