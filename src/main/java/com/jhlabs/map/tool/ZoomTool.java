/*
 * Zooms the map view. Dragging a rectangle zooms to it, and a click zooms about the pointer;
 * control changes both actions. doStartDrag records the view's height-to-width ratio, which
 * getZoomRectangle uses while shift is held, so that ratio is only valid after a drag has started.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Tool;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * This tool draws a rectangle on the view, and sets the view region to
 * be this.
 *
 */
public class ZoomTool extends Tool {
	private Cursor cursor;
	private double aspectRatio;

	/**
	 * The custom cursor is built once and kept. If the image can't be loaded or the toolkit
	 * throws, the base cursor is stored and returned instead.
	 */
	public Cursor getCursor(Component comp) {
		try {
			if (cursor == null) {
				cursor =
					comp.getToolkit().createCustomCursor(
						comp.getToolkit().getImage(getClass().getResource("ZoomInCursor.gif")),
						new Point(12, 12),
						"zoom");
			}
			if (cursor != null)
				return cursor;

		} catch (Exception e) {
		}
		cursor = super.getCursor(comp);
		return cursor;
	}

	public Rectangle getZoomRectangle() {
		Rectangle r = getCurrentRectangleDevice();

		if (event.isShiftDown()) {
			// Example with a view ratio of 0.5: a 100x80 drag becomes 100x50, while a 100x30 drag
			// becomes 60x30, so the box always shrinks to fit inside the dragged area.
			int h = (int) (r.width * aspectRatio);

			if (h > r.height)
				r.width = (int) (r.height / aspectRatio);
			else
				r.height = h;
		}
		return r;
	}

	public boolean doStartDrag() {
		createGraphics();
		Rectangle2D r = view.getViewBounds();
		aspectRatio = r.getHeight() / r.getWidth();
		return true;
	}

	public void doDrag(boolean erase) {
		Rectangle r = getZoomRectangle();

		if (!useXorDrawing && erase) {
			restoreArea(r.x, r.y, r.width, r.height);
		} else {
			drawRect(r.x, r.y, r.width, r.height);
		}
	}

	public void doEndDrag() {
		graphics.dispose();
		graphics = null;
		// A move of more than 2 pixels is needed on both axes. A long, thin drag therefore counts
		// as a click and zooms about a point.
		if (Math.abs(currX - startX) > 2 && Math.abs(currY - startY) > 2) {
			view.zoomToScreenRectangle(getZoomRectangle(), event.isControlDown());

		} else {
			view.zoomAboutScreenPoint(new Point(currX, currY), event.isControlDown() ? 2.0 / 3.0 : 3.0 / 2.0);
		}
	}

	public String getToolTipText() {
		return "Zoom view tool";
	}
}
