package com.jhlabs.awt;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * Static drawing helpers: arrows, regular polygons and text that follows a path.
 */
public class GraphicsUtils {

	/**
	 * Draws a line lineWidth wide from (x1,y1) to (x2,y2) with a filled arrow head at (x2,y2),
	 * headLength long and reaching headWidth to each side of the line.
	 */
	public static void drawArrow(Graphics2D g, float x1, float y1, float x2, float y2, float lineWidth, float headLength, float headWidth) {
		double dx = x2 - x1, dy = y2 - y1;
		double length = Math.sqrt(dx * dx + dy * dy);
		if (length == 0)
			return;
		double ux = dx / length, uy = dy / length;
		// The base of the head, where the shaft stops.
		double bx = x2 - ux * headLength, by = y2 - uy * headLength;
		Stroke stroke = g.getStroke();
		g.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
		g.draw(new Line2D.Double(x1, y1, bx, by));
		g.setStroke(stroke);
		GeneralPath head = new GeneralPath();
		head.moveTo(x2, y2);
		head.lineTo((float) (bx - uy * headWidth), (float) (by + ux * headWidth));
		head.lineTo((float) (bx + uy * headWidth), (float) (by - ux * headWidth));
		head.closePath();
		g.fill(head);
	}

	/**
	 * Returns the closed regular polygon with the given number of sides, centred at (cx,cy) and
	 * with one vertex at p.
	 */
	public static GeneralPath symmetryPath(double cx, double cy, Point2D p, int sides) {
		double dx = p.getX() - cx, dy = p.getY() - cy;
		double radius = Math.sqrt(dx * dx + dy * dy);
		double angle = Math.atan2(dy, dx);
		GeneralPath path = new GeneralPath();
		for (int i = 0; i < sides; i++) {
			double a = angle + 2 * Math.PI * i / sides;
			float x = (float) (cx + radius * Math.cos(a));
			float y = (float) (cy + radius * Math.sin(a));
			if (i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		path.closePath();
		return path;
	}

	/**
	 * Draws text in the current font and paint along path, each character turned to follow the
	 * segment it starts on. Curves are flattened to lines within flatness; characters that go
	 * past the end of the path are not drawn.
	 */
	public static void drawTextAlongPath(Shape path, Graphics2D g, String text, double flatness) {
		GlyphVector glyphs = g.getFont().createGlyphVector(g.getFontRenderContext(), text);
		int n = glyphs.getNumGlyphs();
		int i = 0;
		// next is the distance along the path where the next character starts.
		double next = 0, travelled = 0;
		double moveX = 0, moveY = 0, lastX = 0, lastY = 0;
		float[] coords = new float[6];
		for (PathIterator it = path.getPathIterator(null, flatness); !it.isDone() && i < n; it.next()) {
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO) {
				moveX = lastX = coords[0];
				moveY = lastY = coords[1];
				continue;
			}
			double x = type == PathIterator.SEG_CLOSE ? moveX : coords[0];
			double y = type == PathIterator.SEG_CLOSE ? moveY : coords[1];
			double dx = x - lastX, dy = y - lastY;
			double length = Math.sqrt(dx * dx + dy * dy);
			double angle = Math.atan2(dy, dx);
			while (i < n && next < travelled + length) {
				double t = (next - travelled) / length;
				Point2D position = glyphs.getGlyphPosition(i);
				AffineTransform at = AffineTransform.getTranslateInstance(lastX + t * dx, lastY + t * dy);
				at.rotate(angle);
				at.translate(-position.getX(), -position.getY());
				g.fill(at.createTransformedShape(glyphs.getGlyphOutline(i)));
				next += glyphs.getGlyphMetrics(i).getAdvance();
				i++;
			}
			travelled += length;
			lastX = x;
			lastY = y;
		}
	}
}
