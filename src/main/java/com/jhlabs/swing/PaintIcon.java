package com.jhlabs.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.Icon;

/**
 * An icon showing a sample of a Paint in a black frame; a null paint (none) shows as a white box
 * crossed by a red line.
 */
public class PaintIcon implements Icon {
	public Paint paint;
	private int width = 24, height = 16;

	public PaintIcon(Paint paint) {
		this.paint = paint;
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g;
		Paint saved = g2.getPaint();
		g2.setPaint(paint != null ? paint : Color.white);
		g2.fillRect(x, y, width, height);
		if (paint == null) {
			g2.setColor(Color.red);
			g2.drawLine(x, y + height - 1, x + width - 1, y);
		}
		g2.setColor(Color.black);
		g2.drawRect(x, y, width - 1, height - 1);
		g2.setPaint(saved);
	}
}
