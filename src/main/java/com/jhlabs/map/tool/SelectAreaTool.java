/*
 * Rubber-bands a rectangle and, on release, makes it the map's selected rectangle, or clears the
 * selection if the pointer never moved.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Map;
import com.jhlabs.map.Tool;

public class SelectAreaTool extends Tool {
	public boolean doStartDrag() {
		view.showPosition( currX, currY );
		createGraphics();
		return true;
	}

	public void doDrag( boolean erase ) {
		if ( !erase )
			view.showPosition( currX, currY );
		// min and abs normalise the corners, so dragging up or left still gives a positive width
		// and height.
		drawRect( Math.min( startX, currX ), Math.min( startY, currY ), Math.abs( currX - startX ), Math.abs( currY - startY ) );
	}

	public void doEndDrag() {
		view.showPosition( currX, currY );
		graphics.dispose();
		graphics = null;

		Map map = view.getMap();

		if ( dragged )
			map.setSelectedRectangle( getCurrentRectangle() );
		else
			map.setSelectedRectangle( null );

		map.repaint();
	}

	public String getToolTipText() {
		return "Area selection tool";
	}
}
