/*
 * Works only in an overview window, where a drag either moves the outline of an existing view or
 * sketches a rectangle for a new one. The view found under the press is kept in moveView from
 * doStartDrag through doEndDrag, which then either zooms that view to the shifted bounds or asks
 * the controller for a new view.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.MapView;
import com.jhlabs.map.Tool;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class IndexTool extends Tool {
	private MapView moveView = null;

	public boolean doStartDrag() {
		if ( !view.isOverview() ) {
			view.getToolkit().beep();
			view.showMessage( "The index tool only works in the overview window" );
			return false;
		}
		view.showPosition( currX, currY );
		moveView = view.findView( currX, currY );
		createGraphics();
		graphics.setColor( Color.black );
		return true;
	}

	public void doDrag( boolean erase ) {
		view.showPosition( currX, currY );
		if ( moveView != null ) { // drag an existing view
			if ( !erase )
				view.showPosition( currX, currY );
			Rectangle2D viewR = moveView.getViewBounds();
			// The moved view's bounds are taken to device pixels so the outline can shift by the
			// drag's pixel offset; a press at (100,50) with the pointer at (130,40) shifts it 30
			// right and 10 up.
			Rectangle r = view.transform( viewR );
			r.translate( currX - startX, currY - startY );
			graphics.drawRect( r.x, r.y, r.width, r.height );
		} else { // create a new view
			Rectangle r = getCurrentRectangleDevice();
			graphics.drawRect( r.x, r.y, r.width, r.height );
		}
	}

	public void doEndDrag() {
		view.showPosition( currX, currY );
		if ( moveView != null ) {
			Rectangle2D viewR = moveView.getViewBounds();
			Rectangle r = view.transform( viewR );
			r.translate( currX - startX, currY - startY );
			// The shifted pixel rectangle is turned back into map coordinates for zoomTo.
			viewR = view.inverseTransform( r );
			moveView.zoomTo( viewR );
		} else {
			Rectangle2D r = getCurrentRectangle();
			// A click without a drag gives a zero-size rectangle, which becomes a 500 by 500
			// rectangle centred on the click point, in the same coordinates as
			// getCurrentRectangle.
			if ( r.getWidth() == 0 && r.getHeight() == 0 )
				r.setFrameFromCenter( r.getX(), r.getY(), r.getX() + 250, r.getY() + 250 );
			view.getController().newView( view.getMapDocument(), r );
		}
	}

	public String getToolTipText() {
		return "Index tool";
	}
}
