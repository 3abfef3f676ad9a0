package com.jhlabs.map;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The tool box icon of a tool that has properties: the tool's image with a small corner mark
 * telling that a double-click opens them.
 */
public class ToolIcon extends ImageIcon {

	public ToolIcon(URL url) {
		super(url);
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		super.paintIcon(c, g, x, y);
		int w = getIconWidth(), h = getIconHeight();
		int[] xs = { x + w - 1, x + w - 1, x + w - 6 };
		int[] ys = { y + h - 6, y + h - 1, y + h - 1 };
		g.setColor(Color.black);
		g.fillPolygon(xs, ys, 3);
	}
}
