/*
 * Lets the user draw an arc through three points, reusing Circle3Tool's sequence in which p1 is
 * the press point, p2 is set on the first release and the current mouse position is the third
 * point. When a drag starts on an open Path whose first or last point is selected, p1 is moved to
 * that end point and phase goes straight to 1, so the arc continues the path. doDrag previews the
 * arc in screen pixels; doEndDrag converts p1 and p2 to map coordinates and either stores a DArc2D
 * feature or, with shift down, builds the arc as a Path that is joined to the selected path or
 * added as a new feature.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.ChangeGeometryTask;
import com.jhlabs.map.Feature;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.DArc2D;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Path;

import java.awt.geom.Arc2D;

/**
 * Defines an Arc through 3 points. Doing this with shift down builds the
 * arc as a Path, appending it to a selected end point of a PathFeature.
 */
public class ArcTool extends Circle3Tool {

	/**
	 * The path being extended, or null when the arc becomes a new feature; insertAt is 0 to
	 * prepend to it and npoints to append.
	 */
	private PathFeature pathFeature = null;
	private int insertAt;

	public boolean doStartDrag() {
		if ( !super.doStartDrag() )
			return false;

		Map map = view.getMap();
		Feature feature = map.selectedObject();
		// Reset on every drag so a path chosen by an earlier drag is never reused.
		insertAt = 0;
		pathFeature = null;
		if ( feature != null && feature instanceof PathFeature &&
				((PathFeature)feature).getGeometry() instanceof Path ) {
			pathFeature = (PathFeature)feature;
			Path path = (Path)pathFeature.getGeometry();
			DPoint last = null;
			DPoint pp = new DPoint();
			if ( !path.isClosed() ) {
				// The last point is tested first, so when both ends are selected the arc is
				// appended.
				if ( path.isSelected(path.npoints-1) ) {
					last = path.getCurrentPoint();
					insertAt = path.npoints;
				} else if ( path.isSelected(0) ) {
					last = path.getHandlePoint(0);
					insertAt = 0;
				} else
					pathFeature = null;
			} else
				pathFeature = null;
			if ( last != null ) {
				// p1 and p2 are kept in screen pixels until doEndDrag, so the map end point is
				// transformed to the view first.
				view.transform(last, pp);
				startX = (int)pp.x;
				startY = (int)pp.y;
				p1 = new DPoint(startX, startY);
				p2 = new DPoint(currX, currY);
				// Skips the two-point circle preview, because the path end already supplies the
				// first point.
				phase = 1;
			}
		}
		return true;
	}

	public void doDrag(boolean erase) {
		if ( !erase )
			view.showPosition(currX, currY);
		if ( phase == 0 ) {
			graphics.drawLine(startX, startY, currX, currY);
		} else {
			DPoint ppCurr = new DPoint(currX, currY);
			// getCentre returns null when the three points are collinear or coincide, and then
			// only the markers are drawn.
			DPoint centre = getCentre(p1, p2, ppCurr);
			if ( centre != null ) {
				double radius = MapMath.distance(p1.x-centre.x, p1.y-centre.y);
				Arc2D arc = new DArc2D();
				arc.setArcByCenter(centre.x, centre.y, radius, 0, 360, Arc2D.OPEN);
				// The arc is first set to run from the current point to p1; if p2's angle falls
				// outside that span, the angles are swapped so the drawn arc always passes through
				// p2. The atan2 result is negated because screen y grows downward.
				arc.setAngles(ppCurr.x, ppCurr.y, p1.x, p1.y);
				if ( !arc.containsAngle(Math.toDegrees(-Math.atan2(p2.y-centre.y, p2.x-centre.x))) )
					arc.setAngles(p1.x, p1.y, ppCurr.x, ppCurr.y);
				graphics.draw(arc);
			}
			// Small 3x3 markers show the three defining points.
			graphics.fillRect(startX-1, startY-1, 3, 3);
			graphics.fillRect((int)p2.x-1, (int)p2.y-1, 3, 3);
			graphics.fillRect(currX-1, currY-1, 3, 3);
		}
	}

	public void doEndDrag() {
		Map map = view.getMap();
		DPoint ppCurr = getCurrentPoint();
		// p1 and p2 are converted in place from pixels to map coordinates, to match
		// getCurrentPoint.
		view.inverseTransform(p1, p1);
		view.inverseTransform(p2, p2);
		DPoint c = getCentre(p1, p2, ppCurr);
		// Collinear points give no circle, so nothing is created.
		if ( c == null )
			return;
		if ( event.isShiftDown() ) {
			double radius = MapMath.distance(p1.x-c.x, p1.y-c.y);
			Arc2D arc = new DArc2D(p1.x, p1.y, p2.x, p2.y, ppCurr.x, ppCurr.y);
			double a2 = Math.toDegrees(-Math.atan2(p2.y-c.y, p2.x-c.x));
			Path contour = new Path();
			// The last argument applies the same containsAngle test as the preview, choosing the
			// side of the circle that passes through p2.
			contour.arc(c.x, c.y, p1.x, p1.y, ppCurr.x, ppCurr.y, !arc.containsAngle(a2));
			if ( pathFeature != null ) {
				Path path = (Path)pathFeature.getGeometry();
				Path newPath = new Path();
				if ( insertAt == 0 ) {
					// Reversed so that the prepended arc ends at the path's old first point.
					newPath.append(contour.reverse(), false);
					newPath.append(path, true);
				} else {
					newPath.append(path, false);
					newPath.append(contour, true);
				}
				ChangeGeometryTask cgt = new ChangeGeometryTask(map, pathFeature, newPath, "Arc");
				view.getMapDocument().doTask(cgt);
				// Selecting the new end lets the next shift drag continue from it.
				newPath.selectPoint(insertAt == 0 ? 0 : newPath.npoints-1, true, true);
				pathFeature = null;
			} else {
				PathFeature pf = new PathFeature(contour, map.getCurrentStyle());
				NewFeatureTask nft = new NewFeatureTask(map, map.getActiveLayer(), pf, "Arc");
				view.getMapDocument().doTask(nft);
				contour.selectPoint(contour.npoints-1, true, true);
			}
		} else {
			DArc2D arc = new DArc2D(p1.x, p1.y, p2.x, p2.y, ppCurr.x, ppCurr.y);
			Feature f = new PathFeature(arc, map.getCurrentStyle());
			NewFeatureTask nft = new NewFeatureTask(map, map.getActiveLayer(), f, "Arc");
			view.getMapDocument().doTask(nft);
		}
	}

	public String getHelpText() {
        return "Arc tool: three points on circumference";
    }

    public String getToolTipText() {
        return "Arc tool";
    }

}
