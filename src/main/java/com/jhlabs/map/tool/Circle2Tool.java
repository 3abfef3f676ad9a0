/*
 * Draws a circle whose diameter runs from the drag's start point to its current point. doDrag
 * previews it in screen pixels, and doEndDrag recomputes the centre and radius in map coordinates
 * and adds the result as a new feature through NewFeatureTask: an ellipse Path when shift is down,
 * otherwise a DCircle2.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Map;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.DCircle2;
import com.jhlabs.map.geom.Path;

import java.awt.geom.Point2D;

/**
 * Defines a circle through 2 points.
 */
public class Circle2Tool extends DrawingTool {

	public Circle2Tool() {
    }

	public void doDrag(boolean erase) {
		// The centre is the midpoint, e.g. start (10,20) and current (30,20) give centre (20,20)
		// and radius 10; integer division truncates odd sums.
		int xc = (startX+currX)/2;
		int yc = (startY+currY)/2;
		int radius = (int)MapMath.distance(xc-startX, yc-startY);
		// Without XOR drawing, erasing restores the saved pixels under the circle's bounding box
		// instead of redrawing.
		if ( !useXorDrawing && erase )
			restoreArea(xc-radius, yc-radius, radius*2, radius*2);
		else
			graphics.drawOval(xc-radius, yc-radius, radius*2, radius*2);
	}

    public void doEndDrag() {
		Map map = view.getMap();
		Point2D.Double p1 = getStartPoint();
		Point2D.Double p2 = getCurrentPoint();
		double centx = (p1.x+p2.x)/2;
		double centy = (p1.y+p2.y)/2;
		PathFeature f;
		double radius = MapMath.distance(centx-p1.x, centy-p1.y);
		if ( event.isShiftDown() ) {
			Path contour = new Path(8);
			contour.addEllipse(centx, centy, radius, radius);
			f = new PathFeature(contour, map.getCurrentStyle());
		} else {
			// Without shift, the circle is stored as DCircle2 built from the two end points
			// themselves.
			f = new PathFeature(new DCircle2(p1.x, p1.y, p2.x, p2.y), map.getCurrentStyle());
		}
		NewFeatureTask nft = new NewFeatureTask(map, map.getActiveLayer(), f, "Circle");
		view.getMapDocument().doTask(nft);
    }

    public String getHelpText() {
        return "Circle tool: two points on circumference";
    }

    public String getToolTipText() {
        return "2-point circle tool";
    }

}
