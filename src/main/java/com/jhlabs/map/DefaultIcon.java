/*
 * Blank placeholder icon that reserves a 24 by 24 pixel area and paints nothing.
 */
package com.jhlabs.map;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class DefaultIcon implements Icon
{
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
	}

	public int getIconWidth()
	{
		return 24;
	}

	public int getIconHeight()
	{
		return 24;
	}
}
