/*
 * Recolours a rendered layer image by mapping its shadows, mid-tones and highlights through three
 * colours, and also stores an amount. Its Swing customizer shows colour wells and a 0–100 slider:
 * setObject copies the effect's values into them and applyChanges writes them back, so setObject
 * must be called first. write emits a "tone-effect" object holding the inherited attributes.
 */
package com.jhlabs.map.effect;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.jhlabs.map.ui.ColorSample;
import com.sun.glf.goodies.ToneAdjustmentOp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.beans.Customizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class ToneAdjustEffect extends AbstractLayerEffect {

	/**
	 * Held as a fraction that the customizer shows scaled by 100, so 0.5 appears as slider value
	 * 50; values set through the slider lie between 0 and 1.
	 */
	private float amount;
	// The colours that leave the tones as they are, so the customizer's colour wells start from them.
	private Color shadowColor = Color.black, midColor = new Color( 128, 128, 128 ), highlightColor = Color.white;

	public ToneAdjustEffect() {
	}

	public void setAmount( float amount ) {
		this.amount = amount;
	}

	public float getAmount() {
		return amount;
	}

	public void setShadowColor( Color shadowColor ) {
		this.shadowColor = shadowColor;
	}

	public Color getShadowColor() {
		return shadowColor;
	}

	public void setMidColor( Color midColor ) {
		this.midColor = midColor;
	}

	public Color getMidColor() {
		return midColor;
	}

	public void setHighlightColor( Color highlightColor ) {
		this.highlightColor = highlightColor;
	}

	public Color getHighlightColor() {
		return highlightColor;
	}

	public BufferedImage applyEffect( Graphics g, BufferedImage image, MapPainter view ) {
		// A new op is built on each call from the current colours, so setter changes apply at the
		// next render; a null destination makes filter create and return a new image.
		BufferedImageOp op = new ToneAdjustmentOp( shadowColor, midColor, highlightColor );
		return op.filter( image, null );
	}

	public Component getCustomizer() {
		return new ToneEffectCustomizer( this );
	}

	public void write( MapWriter out ) {
		out.startObject( "tone-effect" );
		writeAttributes( out );
		out.endObject();
	}

	static class ToneEffectCustomizer extends JPanel implements Customizer, Validatable {
		private final ToneAdjustEffect owner;

		private ColorSample shadowColorWell, midColorWell, highlightColorWell;
		private JSlider amountSlider;
		/**
		 * Null until setObject runs, so calling applyChanges before it throws
		 * NullPointerException.
		 */
		private ToneAdjustEffect effect;

		public ToneEffectCustomizer( ToneAdjustEffect owner ) {
			this.owner = owner;
			setLayout( new ParagraphLayout() );
			add( new JLabel( "Shadow Color:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
			add( shadowColorWell = new ColorSample() );
			add( new JLabel( "Mid-tones Color:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
			add( midColorWell = new ColorSample() );
			add( new JLabel( "Highlight Color:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
			add( highlightColorWell = new ColorSample() );
			add( new JLabel( "Amount", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
			add( amountSlider = new JSlider( 0, 100, 0 ) );
			amountSlider.setPaintLabels( true );
		}

		public void setObject( Object object ) {
			effect = (ToneAdjustEffect)object;
			shadowColorWell.setColor( effect.getShadowColor() );
			midColorWell.setColor( effect.getMidColor() );
			highlightColorWell.setColor( effect.getHighlightColor() );
			// The cast truncates, so 0.257 becomes 25 and reads back as 0.25 after applyChanges;
			// JSlider clamps values above 100 to 100.
			amountSlider.setValue( (int)(effect.getAmount()*100) );
		}

		public void applyChanges() {
			effect.setShadowColor( shadowColorWell.getColor() );
			effect.setMidColor( midColorWell.getColor() );
			effect.setHighlightColor( highlightColorWell.getColor() );
			effect.setAmount( amountSlider.getValue()/100.0f );
		}
	}

	public String toString() {
		return "Adjust Tone";
	}
}
