/*
 * Pans the view by the drag: while dragging it marks the start with a dot and draws a line to the
 * pointer, and on release it translates the view by the pixel offset.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Tool;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;

public class PanTool extends Tool {
	private Cursor cursor;

	public Cursor getCursor( Component c ) {
		try {
			// Builds the PanCursor.gif cursor once, with its hotspot at (16,16); on any failure
			// the base tool's cursor is used and cached instead.
			if ( cursor == null )
				cursor = c.getToolkit().createCustomCursor( c.getToolkit().getImage( getClass().getResource( "PanCursor.gif" ) ), new Point( 16, 16 ), "pan" );
			if ( cursor != null )
				return cursor;
		}
		catch (Exception ignored) {
		}
		cursor = super.getCursor( c );
		return cursor;
	}

	public boolean doStartDrag() {
		createGraphics();
		return true;
	}

	public void doDrag( boolean erase ) {
		if ( useXorDrawing || erase == false ) {
			graphics.fillOval( startX - 2, startY - 2, 4, 4 );
			graphics.drawLine( startX, startY, currX, currY );
		} else {
			// The restored area is the line's bounding box plus 2 pixels on each side, which
			// covers the 4-pixel start dot.
			int x = Math.min( startX, currX );
			int y = Math.min( startY, currY );
			int w = Math.abs( currX - startX );
			int h = Math.abs( currY - startY );
			restoreArea( x - 2, y - 2, w + 4, h + 4 );
		}
	}

	public void doEndDrag() {
		graphics.dispose();
		graphics = null;
		// x is start minus current but y is current minus start; dragging 10 right and 5 down
		// passes (-10, 5).
		view.translateBy( startX - currX, currY - startY, true );
	}

	public String getToolTipText() {
		return "Pan view tool";
	}
}
