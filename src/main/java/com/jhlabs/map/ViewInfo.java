package com.jhlabs.map;

import com.jhlabs.map.geom.DRectangle;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Defines a name and a rectangular bounds. By default
 * the bounds are the world bounds.
 */
public class ViewInfo implements Serializable, Cloneable {
	/**
	 * Kept fixed so serialized views stay readable after class changes.
	 */
	static final long serialVersionUID = 4118144938912066560L;

	private String name;
	/**
	 * Bounds are copied into fields, so later changes to the passed rectangle do not affect this
	 * view. getBounds returns a new rectangle each time.
	 */
	private double x, y, w, h;

	/**
	 * An unnamed view of the world bounds, as made when a map file is read.
	 */
	public ViewInfo() {
		this(null);
	}

	public ViewInfo(String n) {
		this(n, MapMath.WORLD_BOUNDS);
	}

	public ViewInfo(String n, Rectangle2D b) {
		name = n;
		setBounds(b);
	}

	public ViewInfo(String n, double x, double y, double s) {
		// A square of side s centred on (x, y). For example, (10, 20, 4) gives bounds (8, 18, 4,
		// 4).
		this(n, new DRectangle(x - s / 2, y - s / 2, s, s));
	}

	public void setName(String n) {
		name = n;
	}

	public String getName() {
		return name;
	}

	public void setBounds(Rectangle2D b) {
		x = b.getX();
		y = b.getY();
		w = b.getWidth();
		h = b.getHeight();
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setW(double w) {
		this.w = w;
	}

	public void setH(double h) {
		this.h = h;
	}

	public Rectangle2D getBounds() {
		return new DRectangle(x, y, w, h);
	}

	/**
	 * Returns the view's name.
	 */
	public String toString() {
		return name;
	}

	public void write(MapWriter out) {
		out.startObject("view");
		out.writeAttribute("name", name);
		out.writeAttribute("x", x);
		out.writeAttribute("y", y);
		out.writeAttribute("w", w);
		out.writeAttribute("h", h);
		out.endObject();
	}
}
