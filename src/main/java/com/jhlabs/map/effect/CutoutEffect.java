/*
 * Paints a blurred, tinted copy of a layer's shape back over the layer, clipped to that shape. A
 * panel edits its softness, opacity, colour, offsets and glow. applyEffect pads the image and
 * recolours it with a lookup table, then blurs it and optionally rescales its brightness. It then
 * composites the result into a copy of the original with SRC_IN and draws that copy over the input
 * image. The input image is changed in place and returned.
 */
package com.jhlabs.map.effect;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.jhlabs.map.ui.ColorSample;
import com.sun.glf.goodies.GaussianKernel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.awt.image.RescaleOp;
import java.beans.Customizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class CutoutEffect extends AbstractLayerEffect {
    /**
     * Gaussian radius, and also the padding in pixels added on each side of the shadow canvas so
     * the blur has room to spread past the shape's edge.
     */
    private int shadowSoftness = 9;
    /**
     * Stored on a 0 to 255 scale; the customizer shows it as a percentage.
     */
    private int shadowOpacity = 255;
    private int xOffset = 0;
    private int yOffset = 0;
    /**
     * Brightness factor for the blurred shadow. A value of 1 means no change, and the customizer
     * edits it from 0 to 2.
     */
    private float glow = 1.0f;
    private Color shadowColor = Color.black;
    private boolean inside;

    public CutoutEffect() {
    }

    public void setShadowSoftness(int shadowSoftness) {
        this.shadowSoftness = shadowSoftness;
    }

    public int getShadowSoftness() {
        return shadowSoftness;
    }

    public void setShadowOpacity(int shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public int getShadowOpacity() {
        return shadowOpacity;
    }

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getXOffset() {
        return xOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setGlow(float glow) {
        this.glow = glow;
    }

    public float getGlow() {
        return glow;
    }

    public void setShadowColor(Color shadowColor) {
        this.shadowColor = shadowColor;
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public boolean getInside() {
        return inside;
    }
    
    public BufferedImage applyEffect(Graphics graphics, BufferedImage image, MapPainter view) {
        // The shadow canvas is larger by shadowSoftness on every side. A 100 by 50 image with
        // softness 9 gives a 118 by 68 canvas, with the image drawn at (9, 9).
        BufferedImage shadowImage = new BufferedImage(image.getWidth()+shadowSoftness*2, 
            image.getHeight()+shadowSoftness*2, BufferedImage.TYPE_INT_ARGB );
        Graphics2D sg = shadowImage.createGraphics();
        sg.drawImage(image, shadowSoftness, shadowSoftness, view.getImageObserver());
        sg.dispose();

        // The table is built from shadowColor and shadowOpacity and filters the padded canvas in
        // place before the blur.
        LookupTable lookup = new CutoutColorLookupTable(shadowColor, shadowOpacity);
        BufferedImageOp op = new LookupOp(lookup, null);
        shadowImage = op.filter(shadowImage, shadowImage);

        GaussianKernel kernel = new GaussianKernel(shadowSoftness);
        Kernel[] k = kernel.separateKernel();
        op = new ConvolveOp(k[0], ConvolveOp.EDGE_NO_OP, null);
        // Each convolution pass writes to a new image, since ConvolveOp cannot filter in place.
        // EDGE_NO_OP leaves pixels within the kernel's reach of the border unconvolved.
        shadowImage = op.filter(shadowImage, null);
        op = new ConvolveOp(k[1], ConvolveOp.EDGE_NO_OP, null);
        shadowImage = op.filter(shadowImage, null);

        // The rescale runs only when glow is more than 0.01 from 1. So 1.005 skips it, while 1.5
        // multiplies each colour band by 1.5, clamped at 255.
        if (Math.abs(glow-1) > 0.01) {
            op = new RescaleOp(new float[]{glow, glow, glow, 1}, new float[4], null);
            shadowImage = op.filter(shadowImage, shadowImage);
        }

        // Layer-sized canvas holding a copy of the original. Under SRC_IN, the shadow drawn next
        // survives only where the copy is opaque: its alpha is scaled by the copy's alpha and the
        // copy's colour is discarded.
        BufferedImage tmpImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB );
        sg = tmpImage.createGraphics();
        sg.drawImage(image, 0, 0, view.getImageObserver());
        sg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_IN) );
        // Subtracting shadowSoftness cancels the padding, so the shadow sits at the offset from
        // the copy.
        sg.drawImage(shadowImage, xOffset-shadowSoftness, yOffset-shadowSoftness, view.getImageObserver());
        sg.dispose();

        // The clipped shadow is drawn over the original with the default source-over rule, so the
        // layer shows through wherever the shadow is partly transparent.
        sg = image.createGraphics();
        sg.drawImage(tmpImage, 0, 0, view.getImageObserver());
        sg.dispose();

        return image;
    }

    public Component getCustomizer() {
        return new CutoutEffectCustomizer(this);
    }

    public void write( MapWriter out ) {
        out.startObject( "cutout-effect" );
        out.writeAttribute( "shadowSoftness", shadowSoftness );
        out.writeAttribute( "shadowOpacity", shadowOpacity );
        // Offsets and glow are written only when they differ from their defaults of 0 and 1, while
        // softness, opacity and colour are always written.
        if ( xOffset != 0 )
            out.writeAttribute( "xOffset", xOffset );
        if ( yOffset != 0 )
            out.writeAttribute( "yOffset", yOffset );
        if ( glow != 1.0 )
            out.writeAttribute( "glow", glow );
        out.writeAttribute( "shadowColor", shadowColor );
        out.endObject();
    }
    
    public String toString() {
        return "Cutout";
    }

    /**
     * Panel of sliders and a colour sample mirroring the effect's settings. setObject loads them
     * and must come before applyChanges, which writes them all back.
     */
    static class CutoutEffectCustomizer extends JPanel implements Customizer, Validatable {
        private final CutoutEffect owner;
        private JSlider shadowSoftnessSlider;
        private JSlider shadowOpacitySlider;
        private JSlider xOffsetSlider;
        private JSlider yOffsetSlider;
        private JSlider glowSlider;
        private ColorSample shadowColorWell;
        private CutoutEffect effect;

        public CutoutEffectCustomizer(CutoutEffect owner) {
            this.owner = owner;
            setLayout(new ParagraphLayout());
            add(new JLabel("Shadow Softness:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
            add(this.shadowSoftnessSlider = new JSlider(0, 20, 0));
            this.shadowSoftnessSlider.setPaintTicks(true);
            this.shadowSoftnessSlider.setMajorTickSpacing(5);
            this.shadowSoftnessSlider.setPaintLabels(true);

            add(new JLabel("Shadow Opacity:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
            add(this.shadowOpacitySlider = new JSlider(0, 100, 0));
            this.shadowOpacitySlider.setPaintTicks(true);
            this.shadowOpacitySlider.setMajorTickSpacing(20);
            this.shadowOpacitySlider.setMinorTickSpacing(5);
            this.shadowOpacitySlider.setPaintLabels(true);

            add(new JLabel("Shadow Color:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
            add(this.shadowColorWell = new ColorSample());

            add(new JLabel("X Offset:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
            add(this.xOffsetSlider = new JSlider(-100, 100, 0));
            this.xOffsetSlider.setPaintTicks(true);
            this.xOffsetSlider.setMajorTickSpacing(50);
            this.xOffsetSlider.setPaintLabels(true);

            add(new JLabel("Y Offset:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
            add(this.yOffsetSlider = new JSlider(-100, 100, 0));
            this.yOffsetSlider.setPaintTicks(true);
            this.yOffsetSlider.setMajorTickSpacing(50);
            this.yOffsetSlider.setPaintLabels(true);

            add(new JLabel("Glow:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
            add(this.glowSlider = new JSlider(0, 200, 0));
            this.glowSlider.setPaintTicks(true);
            this.glowSlider.setMajorTickSpacing(50);
            this.glowSlider.setPaintLabels(true);
        }

        public void setObject(Object o) {
            effect = (CutoutEffect) o;
            shadowSoftnessSlider.setValue(effect.getShadowSoftness());
            // Opacity converts with integer division both ways: a stored 128 shows as 100*128/255
            // = 50 and is saved back as 255*50/100 = 127.
            shadowOpacitySlider.setValue((100*effect.getShadowOpacity())/255);
            shadowColorWell.setColor(effect.getShadowColor());
            
            xOffsetSlider.setValue(effect.getXOffset());
            yOffsetSlider.setValue(effect.getYOffset());
            // Glow is shown in hundredths, so 1.5 becomes 150 on a slider capped at 200.
            glowSlider.setValue((int)(100*effect.getGlow()));
        }

        public void applyChanges() {
            effect.setShadowSoftness(shadowSoftnessSlider.getValue());
            effect.setShadowOpacity((255*shadowOpacitySlider.getValue())/100);
            effect.setShadowColor(shadowColorWell.getColor());
            effect.setXOffset(xOffsetSlider.getValue());
            effect.setYOffset(yOffsetSlider.getValue());
            effect.setGlow(glowSlider.getValue()/100.0f);
        }
    }
}
