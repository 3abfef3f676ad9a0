/*
 * Draws a blurred, recoloured copy of a layer's content behind that content. applyEffect pads the
 * image onto a larger transparent canvas, recolours it through a lookup table and blurs it in two
 * convolution passes. It then optionally rescales the colour by glow and composites the result
 * under the original with DST_OVER. The nested customizer edits the settings as percentages and
 * pixels, and write stores them, leaving out the offsets and glow at their default values.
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

/**
 An effect that draws a drop shadow around content
 below the layer.
*/
public class ShadowEffect extends AbstractLayerEffect {

	/**
	 * Blur size in pixels, which is also the padding added on every side of the shadow canvas.
	 */
	private int shadowSoftness = 9;
	/**
	 * Alpha on a 0..255 scale; the customizer shows it as 0..100 percent.
	 */
	private int shadowOpacity = 255;
	private int xOffset = 0;
	private int yOffset = 0;
	/**
	 * Colour multiplier applied after the blur; 1.0 leaves the shadow colour as it is.
	 */
	private float glow = 1.0f;
	private Color shadowColor = Color.black;
	private boolean inside;

	public ShadowEffect() {
	}
	
	public void setShadowSoftness( int shadowSoftness ) {
		this.shadowSoftness = shadowSoftness;
	}
	
	public int getShadowSoftness() {
		return shadowSoftness;
	}
	
	public void setShadowOpacity( int shadowOpacity ) {
		this.shadowOpacity = shadowOpacity;
	}
	
	public int getShadowOpacity() {
		return shadowOpacity;
	}
	
	public void setXOffset( int xOffset ) {
		this.xOffset = xOffset;
	}
	
	public int getXOffset() {
		return xOffset;
	}
	
	public void setYOffset( int yOffset ) {
		this.yOffset = yOffset;
	}
	
	public int getYOffset() {
		return yOffset;
	}
	
	public void setGlow( float glow ) {
		this.glow = glow;
	}

	public float getGlow() {
		return glow;
	}

	public void setShadowColor( Color shadowColor ) {
		this.shadowColor = shadowColor;
	}

	public Color getShadowColor() {
		return shadowColor;
	}
	
	public void setInside( boolean inside ) {
		this.inside = inside;
	}

	public boolean getInside() {
		return inside;
	}
	
	public BufferedImage applyEffect( Graphics g, BufferedImage image, MapPainter mc ) {
		// Padding leaves transparent room for the blur to spread: a 100x50 image with softness 9
		// gets a 118x68 canvas, with the content drawn at (9, 9).
		BufferedImage shadowImage = new BufferedImage( image.getWidth()+2*shadowSoftness, image.getHeight()+2*shadowSoftness, BufferedImage.TYPE_INT_ARGB );
		Graphics2D sg = shadowImage.createGraphics();
		sg.drawImage( image, shadowSoftness, shadowSoftness, mc.getImageObserver() );
		sg.dispose();

		LookupTable lookup = new ColorLookupTable(shadowColor, shadowOpacity );
		BufferedImageOp op = new LookupOp( lookup, null );
		// Recoloured in place using shadowColor and shadowOpacity.
		shadowImage = op.filter( shadowImage, shadowImage );

		GaussianKernel kernel = new GaussianKernel(shadowSoftness);
		Kernel[] k = kernel.separateKernel();
		// Each pass needs a new destination because ConvolveOp cannot filter an image onto itself.
		// EDGE_NO_OP copies pixels too near the border for the kernel unchanged.
		op = new ConvolveOp( k[0], ConvolveOp.EDGE_NO_OP, null );
		shadowImage = op.filter( shadowImage, null );
		op = new ConvolveOp( k[1], ConvolveOp.EDGE_NO_OP, null );
		shadowImage = op.filter( shadowImage, null );

		// Rescaling is skipped when glow is within 0.01 of 1, where it would hardly change the
		// shadow.
		if (Math.abs(glow-1.0f) > 0.01 ) {
			// Scales only the three colour channels and keeps alpha unchanged, so with glow 1.5 a
			// channel of 100 becomes 150.
			op = new RescaleOp( new float[]{glow, glow, glow, 1}, new float[4], null );
			shadowImage = op.filter( shadowImage, shadowImage );
		}

		sg = image.createGraphics();
		// With DST_OVER the shadow shows only where the original is not already opaque, so it lies
		// behind the content.
		sg.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER));
		// Subtracting the padding realigns the canvas with the original, so with zero offsets the
		// shadow sits directly under the content and spreads by the softness on each side.
		sg.drawImage( shadowImage, xOffset-shadowSoftness, yOffset-shadowSoftness, mc.getImageObserver() );
		sg.dispose();

		// The input image itself is returned, changed in place.
		return image;
	}

	public Component getCustomizer() {
		return new ShadowEffectCustomizer(this);
	}

	/**
	 * Panel that edits a ShadowEffect; setObject must be called before applyChanges, which writes
	 * into the object that setObject stored.
	 */
	static class ShadowEffectCustomizer extends JPanel implements Customizer, Validatable {

		private final ShadowEffect owner;
		private JSlider shadowSoftnessSlider;
		private JSlider shadowOpacitySlider;
		private JSlider xOffsetSlider;
		private JSlider yOffsetSlider;
		private JSlider glowSlider;
		private ColorSample shadowColorWell;
		private ShadowEffect effect;

		public ShadowEffectCustomizer( ShadowEffect owner ) {
			this.owner = owner;
			setLayout( new ParagraphLayout() );
			add( new JLabel("Shadow Softness:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
			add( shadowSoftnessSlider = new JSlider(0,20,0) );
			shadowSoftnessSlider.setPaintTicks(true);
			shadowSoftnessSlider.setMajorTickSpacing(5);
			shadowSoftnessSlider.setPaintLabels(true);
			add( new JLabel("Shadow Opacity:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
			add( shadowOpacitySlider = new JSlider(0,100,0) );
			shadowOpacitySlider.setPaintTicks(true);
			shadowOpacitySlider.setMajorTickSpacing(20);
			shadowOpacitySlider.setMinorTickSpacing(5);
			shadowOpacitySlider.setPaintLabels(true);
			add( new JLabel("Shadow Color:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
			add( shadowColorWell = new ColorSample() );
			add( new JLabel("X Offset:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
			add( xOffsetSlider = new JSlider(-50,50,0) );
			xOffsetSlider.setPaintTicks(true);
			xOffsetSlider.setMajorTickSpacing(25);
			xOffsetSlider.setMinorTickSpacing(5);
			xOffsetSlider.setPaintLabels(true);
			add( new JLabel("Y Offset:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
			add( yOffsetSlider = new JSlider(-50,50,0) );
			yOffsetSlider.setPaintTicks(true);
			yOffsetSlider.setMajorTickSpacing(25);
			yOffsetSlider.setMinorTickSpacing(5);
			yOffsetSlider.setPaintLabels(true);
			add( new JLabel("Glow:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
			add( glowSlider = new JSlider(0,200,0) );
			glowSlider.setPaintTicks(true);
			glowSlider.setMajorTickSpacing(50);
			glowSlider.setPaintLabels(true);
		}

		public void setObject( Object o ) {
			effect = (ShadowEffect)o;
			shadowSoftnessSlider.setValue(effect.getShadowSoftness());
			// Integer arithmetic truncates: 255 shows as 100, but 128 shows as 50, and
			// applyChanges writes it back as 127.
			shadowOpacitySlider.setValue(100*effect.getShadowOpacity()/255);
			shadowColorWell.setColor(effect.getShadowColor());
			xOffsetSlider.setValue(effect.getXOffset());
			yOffsetSlider.setValue(effect.getYOffset());
			// Glow 1.0 shows as 100; the 0..200 slider maps to glow values from 0.0 to 2.0.
			glowSlider.setValue((int)(effect.getGlow()*100));
		}

		public void applyChanges() {
			effect.setShadowSoftness( shadowSoftnessSlider.getValue() );
			effect.setShadowOpacity( 255*shadowOpacitySlider.getValue()/100 );
			effect.setShadowColor( shadowColorWell.getColor() );
			effect.setXOffset( xOffsetSlider.getValue() );
			effect.setYOffset( yOffsetSlider.getValue() );
			effect.setGlow( glowSlider.getValue()/100f );
		}
	}

	public void write( MapWriter out ) {
		out.startObject( "shadow-effect" );
		out.writeAttribute( "shadowSoftness", shadowSoftness );
		out.writeAttribute( "shadowOpacity", shadowOpacity );
		// The offsets are written only when non-zero and glow only when it is not 1.0. Softness,
		// opacity and colour are always written.
		if (xOffset != 0) {
			out.writeAttribute( "xOffset", xOffset );
		}
		if (yOffset != 0) {
			out.writeAttribute( "yOffset", yOffset );
		}
		if (glow != 1.0) {
			out.writeAttribute( "glow", glow );
		}
		out.writeAttribute( "shadowColor", shadowColor );
		out.endObject();
	}

	public String toString() {
		return "Drop Shadow";
	}
}
