/*
 * Draws a map grid of vertical and horizontal lines at fixed spacings in map coordinates, each
 * optionally labelled with its value. paintLayer resolves the stroke style and clips the view
 * bounds to the optional extent. It then steps through multiples of xGrid and yGrid and passes
 * each value to drawVerticalGridLine or drawHorizontalGridLine. Those build a Path, paint it
 * through the view's projection as a PathFeature, and call drawGridLabel to print the value at one
 * projected end. The style field is set by paintLayer and read by the line methods, so a paint
 * must run before they are called.
 */
package com.jhlabs.map.layer;

import com.jhlabs.map.AbstractLayer;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.FontFactory;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Path;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class GridLayer extends AbstractLayer {
	static final long serialVersionUID = -6786884750407434992L;
	
	protected double xGrid;
	protected double yGrid;
	protected double minorXGrid;
	protected double minorYGrid;
	/**
	 * Set at the start of each paintLayer call and read by both line-drawing methods; it is null
	 * until the first paint.
	 */
	protected FeatureStyle style;
	/**
	 * Area in map coordinates that the grid is confined to; null lets the grid cover the whole
	 * view.
	 */
	protected Rectangle2D extent;
	protected boolean drawCrosses = false;
	protected boolean drawLabels = true;

	private static Icon icon;
	/**
	 * Serif 12-point font squashed to 80% height, shared by every grid layer for its labels.
	 */
	private static Font normalFont = FontFactory
			.getFont("serif", Font.PLAIN, 12)
			.deriveFont(AffineTransform.getScaleInstance(1, 0.8));

	public GridLayer() {
		// Uses 500-unit spacing both ways and no extent, so the grid spans whatever is in view.
		this("Grid", null, 500, 500);
	}

	public GridLayer(double xGrid, double yGrid) {
		this("Grid", null, xGrid, yGrid);
	}

	public GridLayer(String name, Rectangle2D extent, double xGrid, double yGrid) {
		super(name);
		setLocked(true);
		setExtent(extent);
		this.xGrid = xGrid;
		this.yGrid = yGrid;
	}

	public void setXGrid(double xGrid) {
		this.xGrid = xGrid;
	}

	public double getXGrid() {
		return xGrid;
	}

	public void setYGrid(double yGrid) {
		this.yGrid = yGrid;
	}

	public double getYGrid() {
		return yGrid;
	}

	public void setMinorXGrid(double minorXGrid) {
		this.minorXGrid = minorXGrid;
	}

	public double getMinorXGrid() {
		return minorXGrid;
	}

	public void setMinorYGrid(double minorYGrid) {
		this.minorYGrid = minorYGrid;
	}

	public double getMinorYGrid() {
		return minorYGrid;
	}

	public void setDrawCrosses(boolean drawCrosses) {
		this.drawCrosses = drawCrosses;
	}

	public boolean getDrawCrosses() {
		return drawCrosses;
	}

	public void setDrawLabels(boolean drawLabels) {
		this.drawLabels = drawLabels;
	}

	public boolean getDrawLabels() {
		return drawLabels;
	}

	public void drawVerticalGridLine(Graphics2D g, MapPainter view, double x,
			double s, double n) {
		Path path = new Path();
		if (!view.getProjection().isRectilinear()) {
			// draw in segments so the line can follow a non-rectilinear projection
			int count = 36;
			for (int i = 0; i < count + 1; i++) {
				// Gives 37 points from s to n inclusive; e.g. s = -90 and n = 90 give a step of 5.
				double y = s + i * ((n - s) / count);
				if (i == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
		} else {
			path.moveTo(x, s);
			path.lineTo(x, n);
		}
		PathFeature pathFeat = new PathFeature(path, style);
		pathFeat.paint(g, view);
		if (drawLabels) {
			// The label shows x at the line's north end, rotated a quarter turn.
			drawGridLabel(g, view, x, x, n, Math.PI / 2);
		}
	}

	public void drawHorizontalGridLine(Graphics2D g, MapPainter view, double y,
			double w, double e) {
		Path path = new Path();
		int count = 36;
		for (int i = 0; i < count + 1; i++) {
			// Always 36 segments whatever the projection, with every point shifted 1e-4 to the
			// west, so the line runs from w - 1e-4 to e - 1e-4.
			double x = w + i * ((e - w) / count) - 1e-4;
			if (i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		PathFeature pathFeat = new PathFeature(path, style);
		pathFeat.paint(g, view);
		if (drawLabels) {
			// The label shows y at the line's west end, unrotated.
			drawGridLabel(g, view, y, w, y, 0);
		}
	}

	protected void drawGridLabel(Graphics2D g, MapPainter view, double value, double x, double y,	double angle) {
		AffineTransform at = g.getTransform();
		// The value is truncated toward zero and preceded by a space; e.g. 1500.7 becomes " 1500"
		// and -0.5 becomes " 0".
		String s = new StringBuffer(" ").append(Integer.toString((int) value))
				.toString();
		DPoint p1 = new DPoint(x, y);
		DPoint p2 = new DPoint();
		view.transform(p1, p2);
		// The projected point is truncated to whole pixels before it is used as the translation.
		int sx = (int) p2.x;
		int sy = (int) p2.y;

		g.setFont(normalFont);
		g.translate(sx, sy);
		g.rotate(angle);
		// Nudged 1 pixel along and 2 pixels up in the rotated frame, so the text sits just beside
		// the line's end point.
		g.drawString(s, 1, -2);
		// Restoring the saved transform keeps the translation and rotation out of later drawing.
		g.setTransform(at);
	}

	public void paintLayer(Graphics2D g, MapPainter view, Color overrideColor) {
		// The layer's own style if it has one, else the map's "grid" style; fetched on every paint.
		style = getActualStyle() != null ? getActualStyle() : view.getMap().getStyle("grid");

		Rectangle2D viewBounds = view.getViewBounds();
		Rectangle2D r = viewBounds;

		Rectangle2D extent = getExtent();
		if (extent != null) {
			// An extent wholly outside the view leaves nothing to draw; otherwise only the overlap
			// of extent and view is gridded.
			if (!extent.intersects(viewBounds))
				return;
			r = new DRectangle();
			Rectangle2D.intersect(extent, viewBounds, r);
		}

		double w = r.getMinX();
		double e = r.getMaxX();
		double s = r.getMinY();
		double n = r.getMaxY();

		Paint paint = style.getStrokePaint();
		// A style without a stroke paint draws nothing, labels included.
		if (paint == null)
			return;
		g.setPaint(paint);

		// Starts at the multiple of xGrid at or below w; e.g. w = -1234 with xGrid 500 gives
		// floor(-2.468) = -3, so lines fall at -1500, -1000, ... up to e. The first line may lie
		// west of w. xGrid must be positive for the loop to advance.
		for (double v = Math.floor(w / xGrid) * xGrid; v <= e; v += xGrid) {
			drawVerticalGridLine(g, view, v, s, n);
		}

		// small tolerance so a line lying exactly on the top edge is still drawn
		n += 1e-10;
		// Steps the same way as the vertical lines, from the multiple of yGrid at or below s;
		// yGrid must also be positive.
		for (double v = Math.floor(s / yGrid) * yGrid; v <= n; v += yGrid) {
			drawHorizontalGridLine(g, view, v, w, e);
		}
	}

	public void setExtent(Rectangle2D extent) {
		this.extent = extent;
	}

	public Rectangle2D getExtent() {
		return extent;
	}

	public Rectangle2D getBounds() {
		// The extent serves as the layer's bounds, so this is null for an unbounded grid.
		return getExtent();
	}

	public Component getCustomizer() {
		return new GridLayerCustomizer(this);
	}

	public Icon getIcon() {
		// Loaded once from a class-path resource beside this class and shared by all instances.
		if (icon == null)
			icon = new ImageIcon(getClass().getResource("GridLayer.gif"));
		return icon;
	}

	/**
	 * Adds every grid setting after the inherited attributes; write wraps them in a grid-layer
	 * object.
	 */
	public void writeAttributes(MapWriter out) {
		super.writeAttributes(out);
		out.writeAttribute("xGrid", xGrid);
		out.writeAttribute("yGrid", yGrid);
		out.writeAttribute("minorXGrid", minorXGrid);
		out.writeAttribute("minorYGrid", minorYGrid);
		out.writeAttribute("extent", extent);
		out.writeAttribute("drawCrosses", drawCrosses);
		out.writeAttribute("drawLabels", drawLabels);
	}

	public void write(MapWriter out) {
		out.startObject("grid-layer");
		writeAttributes(out);
		out.endObject();
	}
}
