/*
 * Scales the red, green and blue levels of a layer's image by one brightness factor while leaving
 * alpha alone. A slider panel edits the factor as a percentage. The image is rescaled in place and
 * returned.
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
import java.awt.image.RescaleOp;
import java.beans.Customizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class BrightnessEffect extends AbstractLayerEffect {
    private float brightness = 1.0f;

    public BrightnessEffect() {
    }
    
    public BufferedImage applyEffect( Graphics g, BufferedImage image, MapPainter view ) {
        // Scale factors of {b, b, b, 1} with zero offsets multiply each colour band and keep
        // alpha. RescaleOp clamps results to the band range, so at 1.5 a red of 200 becomes 255,
        // not 300.
        BufferedImageOp op = new RescaleOp( new float[]{brightness, brightness, brightness, 1}, new float[4], null );
		return op.filter( image, image );
    }

    public void setBrightness( float brightness ) {
        this.brightness = brightness;
    }

    public float getBrightness() {
        return brightness;
    }

    public Component getCustomizer() {
        return new BrightnessEffectCustomizer( this );
    }

    public void write( MapWriter out ) {
        out.startObject( "brightness-effect" );
        writeAttributes( out );
        out.endObject();
    }

    public String toString() {
        return "Brightness";
    }

    static class BrightnessEffectCustomizer extends JPanel implements Customizer, Validatable {
        private final BrightnessEffect owner;
        private BrightnessEffect effect;
        private JSlider brightnessSlider;

        public BrightnessEffectCustomizer( BrightnessEffect owner ) {
            this.owner = owner;
            setLayout( new ParagraphLayout() );

            add( new JLabel("Brightness:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
            add( brightnessSlider = new JSlider(0, 200, 0) );
            brightnessSlider.setPaintTicks( true );
            brightnessSlider.setPaintLabels( true );
        }

        public void setObject( Object o ) {
            effect = (BrightnessEffect) o;
            // The slider works in hundredths: a factor of 1.25 shows as 125, and values above 2.0
            // are clamped to the slider maximum of 200.
            brightnessSlider.setValue( (int) (100*effect.getBrightness()) );
        }

        public void applyChanges() {
            effect.setBrightness( brightnessSlider.getValue() / 100.0f );
        }
    }
}
