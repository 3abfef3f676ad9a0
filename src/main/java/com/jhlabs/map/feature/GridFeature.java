package com.jhlabs.map.feature;

import com.jhlabs.map.BasicFeature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A grid of values over a rectangle, such as heights, drawn as shaded cells from low (blue) to high
 * (red), with contour lines in the style's line paint when it has contour levels.
 */
public class GridFeature extends BasicFeature {
	private int columns, rows;
	/** Values per cell; the first one is drawn. */
	private int scanlineWidth = 1;
	/** Cells with this value, or NaN, have no value. */
	private double nullValue = Double.NaN;
	/** Row by row from the top (north) row, each cell scanlineWidth values. */
	private double[] data = new double[0];
	private ContourInfo contourInfo;

	public GridFeature() {
		setGeometry(new DRectangle());
	}

	/**
	 * The grid's top-left corner is (west, start); rows run downwards.
	 */
	public GridFeature(double west, double start, int columns, int rows, double cellHeight, double cellWidth,
			double nullValue, int scanlineWidth, double[] data, FeatureStyle style) {
		super(new DRectangle(west, start - rows * cellHeight, columns * cellWidth, rows * cellHeight), style);
		this.columns = columns;
		this.rows = rows;
		this.nullValue = nullValue;
		this.scanlineWidth = scanlineWidth;
		this.data = data;
	}

	public Object clone() {
		GridFeature f = (GridFeature)super.clone();
		f.data = data.clone();
		return f;
	}

	public void setColumns(int columns) { this.columns = columns; }
	public int getColumns() { return columns; }
	public void setRows(int rows) { this.rows = rows; }
	public int getRows() { return rows; }
	public void setScanlineWidth(int scanlineWidth) { this.scanlineWidth = scanlineWidth; }
	public void setNullValue(double nullValue) { this.nullValue = nullValue; }
	public void setContourInfo(ContourInfo contourInfo) { this.contourInfo = contourInfo; }

	/**
	 * The data as a list of numbers, null for NaN, as saved in a map file.
	 */
	public void setValues(Vector values) {
		data = new double[values.size()];
		for (int i = 0; i < data.length; i++) {
			Object v = values.elementAt(i);
			data[i] = v instanceof Number ? ((Number)v).doubleValue() : Double.NaN;
		}
	}

	/**
	 * The value of a cell, NaN when it has none.
	 */
	public double getValue(int row, int column) {
		int i = (row * columns + column) * scanlineWidth;
		double v = i < data.length ? data[i] : Double.NaN;
		return v == nullValue ? Double.NaN : v;
	}

	public void paint(Graphics2D g, MapPainter view, FeatureStyle style, Color overrideColor) {
		Rectangle2D r = getBounds();
		if (overrideColor != null) {
			g.setColor(overrideColor);
			g.draw(view.transform(r));
			return;
		}
		if (columns <= 0 || rows <= 0)
			return;
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++) {
				double v = getValue(i, j);
				if (!Double.isNaN(v)) {
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
		if (min > max)
			return;
		double cw = r.getWidth() / columns, ch = r.getHeight() / rows;
		Rectangle2D.Double cell = new Rectangle2D.Double(0, 0, cw, ch);
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++) {
				double v = getValue(i, j);
				if (Double.isNaN(v))
					continue;
				float t = max > min ? (float)((v - min) / (max - min)) : 0.5f;
				g.setColor(Color.getHSBColor(0.66f * (1 - t), 0.8f, 1f));
				cell.x = r.getMinX() + j * cw;
				cell.y = r.getMaxY() - (i + 1) * ch;
				g.fill(view.transform(cell));
			}
		if (contourInfo != null)
			paintContours(g, view, style, contourInfo.getLevels(min, max), r.getMinX() + cw / 2, r.getMaxY() - ch / 2, cw, ch);
	}

	/**
	 * Marching squares over the cell centres: each square whose corners straddle a level gets
	 * the line between the crossings on its edges.
	 */
	private void paintContours(Graphics2D g, MapPainter view, FeatureStyle style, double[] levels,
			double x0, double y0, double cw, double ch) {
		Paint paint = style != null ? style.getStrokePaint() : Color.black;
		if (paint == null || levels.length == 0)
			return;
		g.setPaint(paint);
		if (style != null)
			g.setStroke(style.getStroke(view.getPixelScale()));
		double[] xs = new double[4], ys = new double[4];
		DPoint p1 = new DPoint(), p2 = new DPoint(), s1 = new DPoint(), s2 = new DPoint();
		for (int i = 0; i < rows - 1; i++)
			for (int j = 0; j < columns - 1; j++) {
				// corners in order around the square: top left, top right, bottom right, bottom left
				double[] v = { getValue(i, j), getValue(i, j + 1), getValue(i + 1, j + 1), getValue(i + 1, j) };
				double[] cx = { j, j + 1, j + 1, j };
				double[] cy = { i, i, i + 1, i + 1 };
				if (Double.isNaN(v[0] + v[1] + v[2] + v[3]))
					continue;
				for (int l = 0; l < levels.length; l++) {
					int n = 0;
					for (int e = 0; e < 4; e++) {
						double a = v[e] - levels[l], b = v[(e + 1) % 4] - levels[l];
						if ((a < 0) != (b < 0)) {
							double f = a / (a - b);
							xs[n] = x0 + (cx[e] + f * (cx[(e + 1) % 4] - cx[e])) * cw;
							ys[n] = y0 - (cy[e] + f * (cy[(e + 1) % 4] - cy[e])) * ch;
							n++;
						}
					}
					for (int k = 0; k + 1 < n; k += 2) {
						p1.x = xs[k];
						p1.y = ys[k];
						p2.x = xs[k + 1];
						p2.y = ys[k + 1];
						view.transform(p1, s1);
						view.transform(p2, s2);
						g.draw(new Line2D.Double(s1, s2));
					}
				}
			}
	}

	public String getType() {
		return "Grid";
	}

	public void write(MapWriter out) {
		out.startObject("grid");
		writeAttributes(out);
		out.endObject();
	}

	public void writeAttributes(MapWriter out) {
		super.writeAttributes(out);
		out.writeAttribute("columns", columns);
		out.writeAttribute("rows", rows);
		out.writeAttribute("scanlineWidth", scanlineWidth);
		if (!Double.isNaN(nullValue))
			out.writeAttribute("nullValue", nullValue);
		out.writeAttribute("contourInfo", contourInfo);
		// One number a line, with no name; a missing value is written NaN, which reads back as null.
		out.startList("values");
		for (int i = 0; i < data.length; i++)
			out.writeAttribute("", data[i]);
		out.endList();
	}
}
