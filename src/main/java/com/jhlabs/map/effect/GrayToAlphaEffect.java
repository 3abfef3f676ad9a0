/*
 * Filters a layer's image in place through a lookup table built from a single cutoff level, and
 * provides a slider panel to set that level. The effect holds only the cutoff and passes it to a
 * new CutoffLookupTable on each applyEffect call.
 */
package com.jhlabs.map.effect;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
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
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class GrayToAlphaEffect extends AbstractLayerEffect {
    /**
     * The default of 127 matches the slider's initial position. The slider covers 0 to 255, and
     * setObject and applyChanges move the value across unscaled.
     */
    private int cutoff = 127;

    public GrayToAlphaEffect() {
    }

    public BufferedImage applyEffect( Graphics g, BufferedImage image, MapPainter view ) {
        LookupTable lookup = new CutoffLookupTable(cutoff);
        BufferedImageOp op = new LookupOp(lookup, null);
        // Passing the image as both source and destination makes LookupOp overwrite it, so the
        // returned image is the caller's own object.
        return op.filter(image, image);
    }

    public void write( MapWriter out ) {
        out.startObject( "gray-to-alpha-effect" );
        writeAttributes( out );
        out.endObject();
    }

    public void setCutoff( int cutoff ) {
        this.cutoff = cutoff;
    }

    public int getCutoff() {
        return cutoff;
    }

    public Component getCustomizer() {
        return new EffectCustomizer( this );
    }

    public String toString() {
        return "Alpha Cutoff";
    }

    static class EffectCustomizer extends JPanel implements Customizer, Validatable {
        private final GrayToAlphaEffect owner;
        private GrayToAlphaEffect effect;
        private JSlider cutoffSlider;

        public EffectCustomizer( GrayToAlphaEffect owner ) {
            this.owner = owner;
            setLayout( new ParagraphLayout() );
            add( new JLabel("Cutoff:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
            add( cutoffSlider = new JSlider(0, 255, 127) );
            cutoffSlider.setPaintTicks( true );
            cutoffSlider.setPaintLabels( true );
        }

        public void setObject( Object o ) {
            effect = (GrayToAlphaEffect) o;
            cutoffSlider.setValue( effect.getCutoff() );
        }

        public void applyChanges() {
            effect.setCutoff( cutoffSlider.getValue() );
        }
    }
}
