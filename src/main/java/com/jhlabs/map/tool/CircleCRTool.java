/*
 * Draws a circle centred on the drag's start point, with the current point on its rim. doDrag
 * previews it in screen pixels; doEndDrag uses map coordinates and adds either a Path holding an
 * ellipse with equal radii (shift down) or a DCircleCR, through NewFeatureTask.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Map;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.DCircleCR;
import com.jhlabs.map.geom.Path;

import java.awt.geom.Point2D;

/**
 * Defines a circle through centre point and radius(one point on rim).
 */
public class CircleCRTool extends DrawingTool {
	public void doDrag(boolean erase) {
		// The radius is the drag length, e.g. start (0,0) to (3,4) gives 5, and the oval is drawn
		// in the square of side 10 around the start.
		int radius = (int)MapMath.distance(currX-startX, currY-startY);
		// XOR drawing erases by drawing the same oval again, so both the erase and draw passes
		// take this branch.
		if ( useXorDrawing )
			graphics.drawOval(startX-radius, startY-radius, radius*2, radius*2);
		else if ( erase )
			restoreArea(startX-radius, startY-radius, radius*2, radius*2);
		else
			graphics.drawOval(startX-radius, startY-radius, radius*2, radius*2);
	}
	
    public void doEndDrag() {
		Map map = view.getMap();
		Point2D.Double p1 = getStartPoint();
		Point2D.Double p2 = getCurrentPoint();
		PathFeature f;
		if ( event.isShiftDown() ) {
			double radius = MapMath.distance(p2.x-p1.x, p2.y-p1.y);
			Path contour = new Path(8);
			contour.addEllipse(p1.x, p1.y, radius, radius);
			f = new PathFeature(contour, map.getCurrentStyle());
		} else {
			f = new PathFeature(new DCircleCR(p1.x, p1.y, p2.x, p2.y), map.getCurrentStyle());
		}
		NewFeatureTask nft = new NewFeatureTask(map, map.getActiveLayer(), f, "Circle");
		view.getMapDocument().doTask(nft);
    }

    public String getHelpText() {
        return "Circle tool: centre and one point on circumference";
    }

    public String getToolTipText() {
        return "Centre+radius circle tool";
    }

}
