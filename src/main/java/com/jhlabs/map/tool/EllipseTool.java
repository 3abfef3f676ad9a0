/*
 * Draws an axis-aligned ellipse that fits the rectangle spanned by the drag's start and current
 * points, and adds it as a new Path feature through NewFeatureTask. Shift is applied both in the
 * preview and at the end of the drag, so the stored shape matches the one shown.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Map;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.Path;

import java.awt.geom.Point2D;

/**
 * Plots an ellipse.
 */
public class EllipseTool extends DrawingTool {

	public void doDrag(boolean erase) {
		// With shift down the current point is constrained so that the box becomes square, giving
		// a circle.
		if ( event.isShiftDown() )
			constrainToSquare();
		if ( !erase )
			view.showPosition(currX, currY);
		// Taking the minimum corner and absolute sizes lets the drag go in any direction.
		int x = Math.min(startX, currX);
		int y = Math.min(startY, currY);
		int w = Math.abs(currX-startX);
		int h = Math.abs(currY-startY);
		if ( useXorDrawing )
			graphics.drawOval(x, y, w, h);
		else if ( erase )
			restoreArea(x, y, w, h);
		else
			graphics.drawOval(x, y, w, h);
	}
	
    public void doEndDrag() {
		Map map = view.getMap();
		if ( event.isShiftDown() )
			constrainToSquare();
		Point2D.Double p1 = getStartPoint();
		Point2D.Double p2 = getCurrentPoint();
		double centx = (p1.x+p2.x)/2;
		double centy = (p1.y+p2.y)/2;
		// Each radius is half the box size, e.g. corners (2,4) and (10,8) give centre (6,6),
		// xRadius 4 and yRadius 2.
		double xRadius = Math.abs(p2.x-p1.x)/2;
		double yRadius = Math.abs(p2.y-p1.y)/2;
		Path contour = new Path(8);
		contour.addEllipse(centx, centy, xRadius, yRadius);
		PathFeature f = new PathFeature(contour, map.getCurrentStyle());
		NewFeatureTask nft = new NewFeatureTask(map, map.getActiveLayer(), f, "Ellipse");
		view.getMapDocument().doTask(nft);
    }

    public String getHelpText() {
        return "Ellipse tool: Shift constrains to a circle";
    }

    public String getToolTipText() {
        return "Ellipse tool";
    }

}
