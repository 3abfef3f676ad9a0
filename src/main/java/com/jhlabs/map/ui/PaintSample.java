package com.jhlabs.map.ui;

import com.jhlabs.app.Application;
import com.jhlabs.swing.PaintIcon;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A swatch button that holds any Paint. A click opens a colour chooser, and listeners hear only of
 * a confirmed choice.
 */
public class PaintSample extends JButton {
	private PaintIcon icon;

	private final static Insets noInsets = new Insets(0, 0, 0, 0);

	public PaintSample() {
		super(new PaintIcon(Color.white));
		icon = (PaintIcon)getIcon();
		setHorizontalAlignment(JButton.CENTER);
		if (!Application.isMacintosh())
			setMargin(noInsets);
	}

	public void setPaint(Paint paint) {
		icon.paint = paint;
		repaint();
	}

	public Paint getPaint() {
		return icon.paint;
	}

	protected void fireActionPerformed(ActionEvent event) {
		// A non-Color paint, such as a gradient, gives the chooser no starting colour. Any colour
		// picked replaces that paint with a solid one.
		Color c = JColorChooser.showDialog(this, "Color Chooser", getPaint() instanceof Color ? (Color)getPaint() : null);

		// Cancelling leaves the paint unchanged and fires no action event.
		if (c != null) {
			setPaint(c);
			super.fireActionPerformed(event);
		}
	}
}
