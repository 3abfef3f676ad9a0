/*
 * Blurs a layer's image with a Gaussian convolution whose radius is the only setting, and offers a
 * Swing panel for editing that radius. applyEffect runs two convolution passes over a
 * premultiplied copy and converts the result back to plain ARGB. write saves the radius under a
 * "blur-effect" object.
 */
package com.jhlabs.map.effect;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.sun.glf.goodies.GaussianKernel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.beans.Customizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class BlurEffect extends AbstractLayerEffect {
    /**
     * Radius handed to GaussianKernel on each applyEffect call. The customizer's slider covers
     * only 0 to 20, so a stored 30 shows as 20 and is saved back as 20 on applyChanges.
     */
    private int blurRadius = 3;

    public BlurEffect() {
    }
    
    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public BufferedImage applyEffect(Graphics g, BufferedImage image, MapPainter view) {
        GaussianKernel kernel = new GaussianKernel(blurRadius);
        Kernel[] k = kernel.separateKernel();
        // The two kernels from separateKernel are applied one after the other, each pass into its
        // own new image. EDGE_NO_OP copies pixels within the kernel's reach of the border
        // unchanged rather than blurring them.
        BufferedImageOp op = new ConvolveOp(k[0], ConvolveOp.EDGE_NO_OP, null);
        // The destination is null because ConvolveOp cannot filter an image onto itself, so each
        // pass allocates its own result. ConvolveOp mixes the colour of transparent pixels in as
        // black unless the data are premultiplied, so the passes run on a premultiplied copy.
        image = op.filter(convert(image, BufferedImage.TYPE_INT_ARGB_PRE), null);
        op = new ConvolveOp(k[1], ConvolveOp.EDGE_NO_OP, null);
        // Converting back to TYPE_INT_ARGB undoes the premultiplied form before the image goes
        // back to the caller.
        return convert(op.filter(image, null), BufferedImage.TYPE_INT_ARGB);
    }

    public Component getCustomizer() {
        return new BlurEffectCustomizer(this);
    }

    public void write(MapWriter out) {
        out.startObject("blur-effect");
        out.writeAttribute("blurRadius", blurRadius);
        out.endObject();
    }

    public String toString() {
        return "Blur";
    }

    /**
     * Panel whose slider edits blurRadius. setObject must run before applyChanges, since the
     * target effect stays null until then.
     */
    static class BlurEffectCustomizer extends JPanel implements Customizer, Validatable {
        private final BlurEffect owner;
        private JSlider blurRadiusSlider;
        private BlurEffect effect;

        public BlurEffectCustomizer(BlurEffect owner) {
            this.owner = owner;
            setLayout(new ParagraphLayout());
            add(new JLabel("Blur Radius", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
            add(this.blurRadiusSlider = new JSlider(0, 20, 0));
            this.blurRadiusSlider.setPaintTicks(true);
            this.blurRadiusSlider.setMajorTickSpacing(5);
            this.blurRadiusSlider.setPaintLabels(true);
        }

        public void setObject(Object o) {
            effect = (BlurEffect) o;
            blurRadiusSlider.setValue(effect.getBlurRadius());
        }

        public void applyChanges() {
            effect.setBlurRadius(blurRadiusSlider.getValue());
        }
    }
}
