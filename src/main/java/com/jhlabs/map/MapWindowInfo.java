package com.jhlabs.map;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A MapWindowInfo specifies the size and position of the window.
 * 
 */
public class MapWindowInfo implements Serializable, Cloneable {
	/**
	 * A fixed ID keeps saved instances readable as long as the fields stay compatible.
	 */
	static final long	serialVersionUID	= 5198691263496244547L;

	/**
	 * view origin
	 */
	public double		vx, vy;

	/**
	 * view size
	 */
	public double		vw, vh;

	/**
	 * window origin
	 */
	public int			wx, wy;

	/**
	 * window size
	 */
	public int			ww, wh;

	/**
	 * whether this view is the equivalent of an overview (true)
	 */
	public boolean		isOverview;

	/**
	 * Leaves every field at zero or false, to be filled in afterwards.
	 */
	public MapWindowInfo() {};

	/**
	 * View bounds keep double precision; window bounds are whole pixels.
	 */
	public MapWindowInfo(Rectangle2D viewBounds, Rectangle windowBounds, boolean isOverview) {
		vx = viewBounds.getX();
		vy = viewBounds.getY();
		vw = viewBounds.getWidth();
		vh = viewBounds.getHeight();
		wx = windowBounds.x;
		wy = windowBounds.y;
		ww = windowBounds.width;
		wh = windowBounds.height;
		this.isOverview = isOverview;
	}

	public void write(MapWriter out) {
		out.startObject("window");
		out.writeAttribute("vx", vx);
		out.writeAttribute("vy", vy);
		out.writeAttribute("vw", vw);
		out.writeAttribute("vh", vh);
		out.writeAttribute("wx", wx);
		out.writeAttribute("wy", wy);
		out.writeAttribute("ww", ww);
		out.writeAttribute("wh", wh);
		// Written only when true, so a missing attribute means false.
		if (isOverview)
			out.writeAttribute("isOverview", isOverview);
		out.endObject();
	}
}
