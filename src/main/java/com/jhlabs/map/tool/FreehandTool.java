/*
 * Records a freehand polyline while dragging: doDrag adds map-coordinate points to a Path that is
 * created on the first call, and doEndDrag adds it as a new feature and clears it for the next
 * stroke. Points are spaced by screen distance, so the density does not depend on the zoom.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Map;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Path;

public class FreehandTool extends DrawingTool {

	private Path path;
	private int lastPX, lastPY;

	public void doDrag(boolean erase) {
		if ( !erase ) {
			// A small cross marks the current position.
			graphics.drawLine(currX-3, currY, currX+3, currY);
			graphics.drawLine(currX, currY-3, currX, currY+3);
			DPoint pp = getCurrentPoint();
			// Point type passed to addPoint: 1 with control down, otherwise 0
			int lineType = event.isControlDown() ? 1 : 0;
			// The first drag call starts the path at the current point.
			if ( path == null ) {
				path = new Path();
				path.addPoint(lineType, pp.x, pp.y);
				lastPX = currX;
				lastPY = currY;
			} else {
				// Only add a point once the mouse has moved far enough
				if ( MapMath.distance(lastPX-currX, lastPY-currY) > 10 ) {
					path.addPoint(lineType, pp.x, pp.y);
					lastPX = currX;
					lastPY = currY;
				}
			}
		}
	}
	
    public void doEndDrag() {
		// No path is made when no drag call occurred.
		if ( path == null )
			return;
		Map map = view.getMap();
		PathFeature f = new PathFeature(path, map.getCurrentStyle());
		NewFeatureTask nft = new NewFeatureTask(map, map.getActiveLayer(), f);
		view.getMapDocument().doTask(nft);
		// The last point is selected, which ArcTool accepts as an end to extend.
		path.selectPoint(path.npoints-1, true, true);
		path = null;
    }

    public String getToolTipText() {
        return "Freehand polyline tool";
    }

}
