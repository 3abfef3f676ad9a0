/*
 * Paints a colormap as a horizontal strip icon. makeImage samples the colormap into a
 * one-pixel-high row of w pixels, and paintIcon stretches that row to the icon's width and height.
 * The image is built on first paint and rebuilt whenever setColormap or rebuild sets newImage;
 * later rebuilds push new pixels into the same MemoryImageSource instead of creating another
 * image. Nothing is painted while the colormap is null.
 */
package com.jhlabs.map;

import com.jhlabs.image.Colormap;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class ColormapIcon implements Icon
{
	private Colormap colormap;
	private Image image;
	private int width, height;
	private boolean newImage = true;
	private MemoryImageSource source;

	public ColormapIcon(Colormap colormap)
	{
		this(colormap, 128, 12);
	}

	public ColormapIcon(Colormap colormap, int width, int height)
	{
		this.colormap = colormap;
		this.width = width;
		this.height = height;
	}

	public void rebuild()
	{
		newImage = true;
	}

	public void setColormap(Colormap colormap)
	{
		this.colormap = colormap;
		newImage = true;
	}

	public Colormap getColormap()
	{
		return colormap;
	}

	/**
	* Gets the width of this icon.
	*
	* @return an int specifying the fixed width of the icon.
	*/
	public int getIconWidth()
	{
		return width;
	}

	/**
	* Gets the height of this icon.
	*
	* @return an int specifying the fixed height of the icon.
	*/
	public int getIconHeight()
	{
		return height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		if (colormap != null)
		{
			if (newImage || image == null)
				image = makeImage(c, width);
			g.drawImage(image, x, y, width, height, SwingUtilities.getRoot(c));
		}
	}

	/**
	 * Sample positions run from 0 up to (w-1)/w, so with w = 128 the last pixel takes
	 * getColor(127/128f) and never reaches 1.0.
	 */
	private Image makeImage(Component c, int w)
	{
		int[] pixels = new int[w];
		for (int x = 0; x < w; x++)
			pixels[x] = colormap.getColor((float)x/w);
		newImage = false;
		if (image == null)
		{
			source = new MemoryImageSource(w, 1, ColorModel.getRGBdefault(), pixels, 0, w);
			image = c.createImage(source);
			// Animated mode lets the later newPixels call update the image already handed out, so
			// the else branch can refresh it in place.
			source.setAnimated(true);
		} else
			source.newPixels(pixels, ColorModel.getRGBdefault(), 0, w);
		return image;
	}

}
