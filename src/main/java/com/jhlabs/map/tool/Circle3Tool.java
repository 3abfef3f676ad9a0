package com.jhlabs.map.tool;

import com.jhlabs.map.Map;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.DArc2D;
import com.jhlabs.map.geom.DCircle3;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Path;

import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;

/**
 * Defines a circle through 3 points. When shift is down the circle
 * is created as a path.
 */
public class Circle3Tool extends DrawingTool {

    /**
     * Held in screen pixels while dragging; doEndDrag converts them in place to map coordinates.
     */
    protected DPoint p1, p2;
	// Phase is 1 once the first two points have been defined
	protected int phase = 0;
    
	public boolean doStartDrag() {
		if ( !super.doStartDrag() )
			return false;

		p1 = new DPoint(startX, startY);
		return true;
	}

	public void doDrag(boolean erase) {
		if ( !erase )
			view.showPosition(currX, currY);
		if ( phase == 0 ) {
			int xc = (startX+currX)/2;
			int yc = (startY+currY)/2;
			int radius = (int)MapMath.distance(xc-startX, yc-startY);
			if ( useXorDrawing )
				graphics.drawOval(xc-radius, yc-radius, radius*2, radius*2);
			else if ( erase )
				restoreArea(xc-radius, yc-radius, radius*2, radius*2);
			else
				graphics.drawOval(xc-radius, yc-radius, radius*2, radius*2);
		} else {
			DPoint ppCurr = new DPoint(currX, currY);
			Point2D.Double centre = getCentre(p1, p2, ppCurr);
			if ( centre != null ) {
				double radius = MapMath.distance(centre.x-p1.x, centre.y-p1.y);
				Arc2D arc = new DArc2D();
				arc.setArcByCenter(centre.x, centre.y, radius, 0, 360, Arc2D.OPEN);
				if ( useXorDrawing )
					graphics.draw(arc);
				else if ( erase ) {
					// Only the arc's bounding rectangle is restored, not the whole view.
					RectangularShape r = arc.getBounds();
					restoreArea((int)r.getMinX(), (int)r.getMinY(), (int)r.getWidth(), (int)r.getHeight());
				} else
					graphics.draw(arc);
			}
		}
	}

	/**
	 * Circumcentre of three points. It returns null when denom is zero, meaning the points are
	 * collinear or coincide. Example: (0,0), (2,0), (0,2) give ai=4, aj=4, denom=8, centre (1,1).
	 */
	protected DPoint getCentre(DPoint p1, DPoint p2, DPoint p3) {
		double dix = p2.x-p1.x;
		double diy = p2.y-p1.y;
		double djx = p3.x-p1.x;
		double djy = p3.y-p1.y;
		double ai = dix*(p1.x+p2.x)+diy*(p1.y+p2.y);
		double aj = djx*(p1.x+p3.x)+djy*(p1.y+p3.y);
		double denom = 2*(dix*(p3.y-p2.y)-diy*(p3.x-p2.x));
		if ( denom == 0 )
			return null;
		return new DPoint((djy*ai-diy*aj)/denom, (dix*aj-djx*ai)/denom);
	}

	public void doEndDrag() {
		Map map = view.getMap();
		// Convert before getCentre, since ppCurr is already in map coordinates.
		view.inverseTransform(p1, p1);
		view.inverseTransform(p2, p2);
		DPoint ppCurr = getCurrentPoint();
		PathFeature f = null;
		if ( event.isShiftDown() ) {
			Point2D.Double centre = getCentre(p1, p2, ppCurr);
			// Collinear points give no centre, and no feature is added.
			if ( centre != null ) {
				double radius = MapMath.distance(centre.x-p1.x, centre.y-p1.y);
				Path contour = new Path(8);
				contour.addEllipse(centre.x, centre.y, radius, radius);
				f = new PathFeature(contour, map.getCurrentStyle());
			}
		} else if ( getCentre(p1, p2, ppCurr) != null ) {
			f = new PathFeature(new DCircle3(p1.x, p1.y, p2.x, p2.y, ppCurr.x, ppCurr.y), map.getCurrentStyle());
		}
		if ( f != null ) {
			NewFeatureTask nft = new NewFeatureTask(map, map.getActiveLayer(), f, "Circle");
			view.getMapDocument().doTask(nft);
		}
    }

    public void mousePressed(MouseEvent event) {
		// Only the first press starts a standard drag; the second
		// point is set on release and the third by moving.
		if ( phase == 0 )
			super.mousePressed(event);
    }
    
    public void mouseReleased(MouseEvent event) {
		// If it is the first time, we are still dragging so finish the
		// drag and record the second point. Otherwise just call super
		// handler.
		if ( phase == 0 ) {
			// Erase the last two-point preview before switching to three-point tracking.
			if ( dragged )
				doDrag(true);
			p2 = new DPoint(currX, currY);
			phase = 1;
		} else {
			super.mouseReleased(event);
			// Back to phase 0 so the next press starts a new circle.
			phase = 0;
		}
	}
    
	public void mouseMoved(MouseEvent event) {
		// Once the first two points are defined, track the third
		if (phase == 1)
			mouseDragged(event);
    }
    
    public String getHelpText() {
        return "Circle tool: three points on circumference";
    }

    public String getToolTipText() {
        return "3-point circle tool";
    }

}
