/*
 * Shifts a layer image towards shades of one tint colour by a chosen amount, filtering the image
 * in place. The TintLookupTable built from tintColor and amount maps each pixel's luminance to a
 * shade of the tint, then blends that shade with the original pixel. The nested customizer edits
 * the colour, and the amount as a percentage.
 */
package com.jhlabs.map.effect;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.jhlabs.map.ui.ColorSample;

import java.awt.Color;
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

/**
 An effect that partially or fully converts an image to
 a single tint.
*/
public class TintEffect extends AbstractLayerEffect {

	/**
	 * tintColor starts as a sepia brown. amount starts at 0.
	 */
	private float amount;
	private Color tintColor = new Color( 112, 66, 20 );

	public TintEffect() {
	}

	public void setAmount( float amount ) {
		this.amount = amount;
	}

	public float getAmount() {
		return amount;
	}

	public void setTintColor( Color tintColor ) {
		this.tintColor = tintColor;
	}

	public Color getTintColor() {
		return tintColor;
	}
	
	public BufferedImage applyEffect( Graphics g, BufferedImage image, MapPainter mc ) {
		// Amount 0 leaves every pixel unchanged and 1 replaces it with the tint shade. At 0.5
		// (stored as 127), a channel of 200 heading for 100 becomes 200 + ((127*-100)>>8) = 150.
		LookupTable lookup = new TintLookupTable(tintColor, amount);
		BufferedImageOp op = new LookupOp( lookup, null );
		// Source and destination are the same image, so the input is changed and returned.
		return op.filter( image, image );
	}

	public Component getCustomizer() {
		return new TintEffectCustomizer(this);
	}

	static class TintEffectCustomizer extends JPanel implements Customizer, Validatable {

		private final TintEffect owner;
		private ColorSample tintColorWell;
		private JSlider amountSlider;
		private TintEffect effect;

		public TintEffectCustomizer( TintEffect owner ) {
			this.owner = owner;
			setLayout( new ParagraphLayout() );

			add( new JLabel("Tint Color:",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
			add( tintColorWell = new ColorSample() );

			add( new JLabel("Amount",SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH );
			add( amountSlider = new JSlider(0,100,0) );
			amountSlider.setPaintLabels(true);
		}

		public void setObject( Object o ) {
			effect = (TintEffect)o;
			tintColorWell.setColor(effect.getTintColor());
			// An amount of 0.5 shows as 50; applyChanges divides by 100 to store it back.
			amountSlider.setValue((int)(effect.getAmount()*100));
		}

		public void applyChanges() {
			effect.setTintColor(tintColorWell.getColor());
			effect.setAmount(amountSlider.getValue()/100f);
		}
	}

	public void write( MapWriter out ) {
		out.startObject( "tint-effect" );
		// The object body holds only what the inherited writeAttributes writes.
		writeAttributes( out );
		out.endObject();
	}

	public String toString() {
		return "Tint";
	}
}
