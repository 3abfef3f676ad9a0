package com.jhlabs.map.ui;

import com.jhlabs.app.Application;
import com.jhlabs.swing.PaintIcon;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A colour swatch button. A click opens a colour chooser, and listeners are notified only when a
 * colour is picked, not when the chooser is cancelled.
 */
public class ColorSample extends JButton {
	private PaintIcon icon;

	private final static Insets noInsets = new Insets(0, 0, 0, 0);

	public ColorSample() {
		super(new PaintIcon(Color.white));
		icon = (PaintIcon)getIcon();
		setHorizontalAlignment(JButton.CENTER);
		if (!Application.isMacintosh())
			setMargin(noInsets);
	}

	public void setColor(Color paint) {
		icon.paint = paint;
		repaint();
	}

	public Color getColor() {
		// A paint that isn't a plain Color reads as black, so the chooser opens on black.
		return icon.paint instanceof Color ? (Color)icon.paint : Color.black;
	}

	protected void fireActionPerformed(ActionEvent event) {
		Color c = JColorChooser.showDialog(this, "Color Chooser", getColor());

		// On cancel, the chooser returns null, and neither the swatch changes nor any action event
		// is fired.
		if (c != null) {
			setColor(c);
			super.fireActionPerformed(event);
		}
	}
}
