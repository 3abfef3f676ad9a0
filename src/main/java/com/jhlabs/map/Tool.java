/*
 * Base for map tools driven by mouse drags: the Dragger superclass supplies device coordinates
 * (startX, lastX, currX and the matching y values), and this class turns them into map coordinates
 * through the view's inverse transform. Its constraint helpers rewrite currX or currY in place, so
 * they must run before the current point or rectangle is read. Rubber-band feedback goes through a
 * Graphics2D that createGraphics obtains lazily; drawRect and restoreArea use it, so
 * createGraphics must run first in each drag. Releasing the mouse disposes that Graphics2D and
 * clears it.
 */
package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.awt.Dragger;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A Dragger that manipulates a MapView.
 */
public class Tool extends Dragger {

	/**
	 * The MapView being manipulated.
	 */
	protected MapView view;

	/**
	 * The icon.
	 */
	protected Icon icon;

	/**
	 * The Graphics being drawn on.
	 */
	protected Graphics2D graphics;

	/**
	 * Whether to draw XOR lines.
	 */
	public static boolean useXorDrawing = true;

	/**
	 * Overridden to return true in subclasses that implement customize to show a dialog when double clicked.
	 */
	public boolean canCustomize() {
		// This value also picks the icon type in getIcon: ToolIcon when true, plain ImageIcon
		// otherwise.
		return false;
	}

	public boolean doStartDrag() {
		return true;
	}

	/**
	 * A tool is enabled by default. Subclasses can override to return false to disable a tool.
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Called when a tool is selected or deselected.
	 */
	public void setSelected(boolean b) {
	}

	public void paintTool(Graphics2D g) {
	}

	/**
	 * Runs at most once per drag because of the null check. In XOR mode, drawing the same outline
	 * twice puts the background back, which gives rubber-band erasing.
	 */
	protected void createGraphics() {
		if (graphics == null) {
			graphics = (Graphics2D) view.getGraphics();
			graphics.setColor(Color.black);
			if (useXorDrawing)
				graphics.setXORMode(view.getBackground());
		}
	}

    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
		// Clearing the field after dispose makes the next drag's createGraphics fetch a fresh
		// Graphics2D.
		if (graphics != null) {
			graphics.dispose();
			graphics = null;
		}
    }

	public Application getApplication() {
		return Application.theApplication;
	}

	public void setView(MapView v) {
		view = v;
	}

	public MapView getView() {
		return view;
	}

	public Cursor getCursor(Component c) {
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	public void drawRect(int x, int y, int w, int h) {
		// A rectangle with zero width or height is drawn as a single line.
		if (w == 0)
			graphics.drawLine(x, y, x, y + h);
		else if (h == 0)
			graphics.drawLine(x, y, x + w, y);
		else
			graphics.drawRect(x, y, w, h);
	}

	/**
	 * Restores image to screen in area specified.
	 */
	public void restoreArea(int x, int y, int w, int h) {
		// Grows the area by one pixel on each side, so (10,10,5,5) becomes (9,9,7,7). Source and
		// destination rectangles are identical, so the image is copied 1:1 over an outline lying
		// on the edge.
		x--;
		y--;
		w += 2;
		h += 2;
		graphics.drawImage(view.getImage(), x, y, x + w, y + h, 
							x, y, x + w, y + h, view.getImageObserver());
	}

	public DPoint getStartPoint() {
		DPoint p = new DPoint(startX, startY);
		// Transforms in place, using p as both source and destination.
		view.inverseTransform(p, p);
		return p;
	}

	public DPoint getPreviousPoint() {
		DPoint p = new DPoint(lastX, lastY);
		view.inverseTransform(p, p);
		return p;
	}

	public DPoint getCurrentPoint() {
		DPoint p = new DPoint(currX, currY);
		view.inverseTransform(p, p);
		return p;
	}

	public DRectangle getCurrentRectangle() {
		DPoint start = getStartPoint();
		DPoint end = getCurrentPoint();
		// Normalises the rectangle for any drag direction, so map start (5,8) and current (2,3)
		// give x=2, y=3, w=3, h=5.
		return new DRectangle(Math.min(start.x, end.x), Math.min(start.y, end.y), Math.abs(end.x - start.x), Math.abs(end.y - start.y));
	}

	public Rectangle getCurrentRectangleDevice() {
		return new Rectangle(Math.min(startX, currX), Math.min(startY, currY),
			Math.abs(currX - startX), Math.abs(currY - startY));
	}

	protected void constrainHV() {
		int dx = currX - startX;
		int dy = currY - startY;
		// Keeps movement along the axis with the larger offset. dx=10, dy=-3 snaps currY to
		// startY; equal offsets also end up horizontal.
		if (Math.abs(dx) - Math.abs(dy) < 0)
			currX = startX;
		else
			currY = startY;
	}

	protected void constrainToSquare() {
		int dx = currX - startX;
		int dy = currY - startY;
		// Rewrites the axis with the larger offset from the other offset through MapMath.takeSign,
		// pulling the drag toward a square.
		if (Math.abs(dx) > Math.abs(dy))
			currX = startX + MapMath.takeSign(dy, dx);
		else
			currY = startY + MapMath.takeSign(dx, dy);
	}

	protected void constrainToAngle(double angle) {
		int dx = currX - startX;
		int dy = currY - startY;
		double r = MapMath.distance(dy, dx);
		double a = Math.atan2(dy, dx);
		// Truncates the angle toward zero to a multiple of angle. With angle=π/4 and a=1.0 rad,
		// 1.0/0.785 = 1.27, which truncates to 1, giving π/4; the radius is kept.
		a = (int) (a / angle) * angle;
		currX = startX + (int) (r * Math.cos(a));
		currY = startY + (int) (r * Math.sin(a));
	}

	public String getToolTipText() {
		return null;
	}

	public String getHelpText() {
		// Never returns null: a tool without tooltip text gives "", and toString shows this text.
		String s = getToolTipText();
		return s != null ? s : "";
	}

	public String toString() {
		return getHelpText();
	}

	public void customize(Component c) {
	}

	public void mouseMoved(MapView v, int x, int y) {
		v.showPosition(x, y);
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public Icon getIcon() {
		if (icon == null) {
			// The icon is looked up once and cached. For a class named a.b.SelectTool the name
			// becomes "SelectTool.gif", resolved by getResource relative to the class's package. A
			// missing resource, or any exception during loading, gives a DefaultIcon.
			String name = getClass().getName();
			int index = name.lastIndexOf(".");
			if (index != -1)
				name = name.substring(index + 1);
			name += ".gif";
			try {
				URL url = getClass().getResource(name);
				if (url != null) {
					if (canCustomize()) {
						icon = new ToolIcon(url);
				    }
					else {
						icon = new ImageIcon(url);
					}
				}
				else {
					icon = new DefaultIcon();
				}
			}
			catch (Exception e) {
				icon = new DefaultIcon();
			}
		}
		return icon;
	}
}
