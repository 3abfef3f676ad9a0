/*
 * Recentres a map projection on the point where the user presses, converting the point's degree
 * coordinates to radians and re-initializing the projection before handing it back to the view.
 * Linear projections are refused with a beep and a message.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Tool;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.proj.LinearProjection;
import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionException;

import java.awt.Cursor;

/**
 * A Tool that allows you to set the center of a projection.
 */
public class CentreTool extends Tool {
	private Cursor cursor;

	public boolean doStartDrag() {
		Projection projection = view.getProjection();
		if ( projection instanceof LinearProjection ) {
			view.getToolkit().beep();
			view.showMessage( "The Centre tool only works with map projections." );
			return false;
		}
		try {
			// The start point carries longitude in x and latitude in y, in degrees, as the
			// toRadians calls below assume.
			DPoint p = getStartPoint();
			// Set Centre to new location
			projection.setProjectionLongitude( Math.toRadians( p.x ) );
			projection.setProjectionLatitude( Math.toRadians( p.y ) );
			// initialize runs after both centre values are set; if any step throws
			// ProjectionException, setProjection is skipped.
			projection.initialize();
			view.setProjection( projection );
		}
		catch (ProjectionException ignore) {
		}
		// Returns false after every press, so this tool never draws.
		return false;
	}

	public String getToolTipText() {
		return "Centre Projection tool";
	}
}
