/*
 * Recolours a layer's image through a spline colour map keyed on each pixel's brightness, keeping
 * its alpha, and supplies a panel holding a colour-map editor. applyEffect builds a lookup table
 * around the current map and filters the image in place. The customizer copies the map between the
 * effect and its editor.
 */
package com.jhlabs.map.effect;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.image.Colormap;
import com.jhlabs.image.SplineColormap;
import com.jhlabs.image.SplineColormapEditor;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.beans.Customizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ColorizeEffect extends AbstractLayerEffect {
    private SplineColormap colormap = new SplineColormap();

    public ColorizeEffect() {
    }

    public void setColormap(SplineColormap colormap) {
        this.colormap = colormap;
    }

    public SplineColormap getColormap() {
        return colormap;
    }

    public BufferedImage applyEffect(Graphics graphics, BufferedImage image, MapPainter view) {
        LookupTable lookup = new ColorizeLookupTable(colormap);
        BufferedImageOp op = new LookupOp(lookup, null);
        return op.filter(image, image);
    }

    public Component getCustomizer() {
        return new ColorizeEffectCustomizer();
    }

    public void writeAttributes( MapWriter out ) {
        super.writeAttributes( out );
    }

    public void write( MapWriter out ) {
        out.startObject( "colorize-effect" );
        writeAttributes( out );
        out.endObject();
    }
    
    public String toString() {
        return "Colorize";
    }

    static class ColorizeEffectCustomizer extends JPanel implements Customizer, Validatable {
        private ColorizeEffect effect;
        private SplineColormapEditor editor;

        public ColorizeEffectCustomizer() {
            add(new JLabel("Color map:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
            // The editor starts on a fresh map and is switched to the effect's own map once
            // setObject runs.
            add(editor = new SplineColormapEditor(new SplineColormap()));
        }

        public void setObject(Object o) {
            effect = (ColorizeEffect) o;
            editor.setColormap(effect.getColormap());
        }

        public void applyChanges() {
            effect.setColormap(editor.getColormap());
        }
    }

    /**
     * Table over four components with offset 0 whose lookupPixel derives all three colour bands
     * from a single colour-map lookup.
     */
    static class ColorizeLookupTable extends LookupTable {
        private static Colormap map;

        public ColorizeLookupTable(Colormap map) {
            super(0, 4);
            this.map = map;
        }

        public int[] lookupPixel(int[] src, int[] dst) {
            if (dst == null)
                dst = new int[src.length];
            // The sum runs from 0 to 765 (three bands of at most 255), so dividing by 765 gives a
            // map position from 0 to 1. A pixel of (255, 255, 0) lands at 510/765, about 0.67.
            int v = src[0] + src[1] + src[2];
            int rgb = map.getColor(v/765.0f);
            // The packed colour is unpacked into red, green and blue bytes. Any alpha in rgb is
            // dropped, because the source alpha is copied instead.
            dst[0] = (rgb >> 16) & 0xff;
            dst[1] = (rgb >> 8) & 0xff;
            dst[2] = rgb & 0xff;

            dst[3] = src[3];
            return dst;
        }
    }
}
