/*
 * Draws polylines and edits the selected one. doStartDrag picks the action from the selected path.
 * A drag from a hit handle inserts a point between that handle's point and the one before it, and
 * handle 1 closes the path. With the first or last point of an open path selected, that end is
 * extended; otherwise release starts a new two-point line. The fields doStartDrag sets steer the
 * rubber band in doDrag and the edit in doEndDrag.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.ChangeGeometryTask;
import com.jhlabs.map.Feature;
import com.jhlabs.map.HitInfo;
import com.jhlabs.map.Map;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Path;

import java.awt.geom.Point2D;

public class PolylineTool extends DrawingTool {

    /**
     * Selected path being edited; null means the release creates a new polyline, and doEndDrag
     * clears it after an edit.
     */
    protected PathFeature pathFeature = null;
    /**
     * Hit handle made non-negative; 0 when nothing was hit or the hit closes the path.
     */
    protected int handle;
    /**
     * Screen point of the hit handle, the far end of the second rubber-band line.
     */
    protected int x2;
    protected int y2;
    /**
     * Set for handle 1: the release closes the path and moves its first point.
     */
    protected boolean closing;
    protected int insertAt;

    public boolean doStartDrag() {
        if ( !super.doStartDrag() )
            return false;

        // if over existing feature and path then add point
        Map map = view.getMap();
        Feature feature = map.selectedObject();
        handle = 0;
        insertAt = 0;
        closing = false;
        if ( feature !=  null && feature instanceof PathFeature && ((PathFeature)feature).getGeometry() instanceof Path ) {
            pathFeature = (PathFeature)feature;
            Path path = (Path)pathFeature.getGeometry();

            HitInfo hit = pathFeature.hitTest( currX, currY, view );
            handle = hit != null ? hit.handle : 0;
            DPoint from = null;
            Point2D.Double to = new DPoint();

            // Negative handles are made positive. Handle 1 closes the path (on release) and is
            // then treated as handle 0 with closing set.
            if ( handle < 0 ) 
                handle = -handle;
            else if ( handle == 1 ) {
                closing = true;
                handle = 0;
            }
            if ( handle > 0 || closing ) {
                // The handle's point (point 0 when closing) and the one before it bound the new
                // point: with 5 points and handle 3 they are points 3 and 2, and insertAt is 3.
                DPoint hi = path.getHandlePoint( handle % path.npoints );
                if ( hi != null ) {
                    view.transform(hi, to);
                    x2 = (int)to.x;
                    y2 = (int)to.y;
                }
                // Adding npoints-1 instead of subtracting 1 keeps the index non-negative: closing
                // a 5-point path gives (0+4)%5 = 4.
                from = path.getHandlePoint( (handle + path.npoints-1) % path.npoints );
                insertAt = handle;
            } else if ( !path.isClosed() ) {
                // A selected last point is appended after and a selected first point prepended
                // before; otherwise a new line is started.
                if ( path.isSelected(path.npoints-1) ) {
                    from = path.getCurrentPoint();
                    insertAt = path.npoints;
                } else if ( path.isSelected(0) ) {
                    from = path.getHandlePoint(0);
                    insertAt = 0;
                } else
                    pathFeature = null;
            } else
                pathFeature = null;
            // The rubber band and the new segment start from this point's screen position instead
            // of the press point.
            if ( from != null ) {
                view.transform( from, to );
                startX = (int)to.x;
                startY = (int)to.y;
            }
        }
        return true;
    }

    public void doDrag( boolean erase ) {
        if ( event.isShiftDown() )
            constrainHV();

        if ( !erase )
            view.showPosition( currX, currY );

        if ( !useXorDrawing && erase ) {
            int x = Math.min(startX, currX);
            int y = Math.min(startY, currY);
            int maxX = Math.max(startX, currX);
            int maxY = Math.max(startY, currY);
            // Inserting or closing also draws a line to x2, y2, so the restored box must take that
            // point in too.
            if ( handle != 0 || closing ) {
                x = Math.min( x, x2 );
                y = Math.min( y, y2 );
                maxX = Math.max( maxX, x2 );
                maxY = Math.max( maxY, y2 );
            }
            restoreArea(x, y, maxX, maxY);
        } else {
            graphics.drawLine(startX, startY, currX, currY);
            if ( handle != 0 || closing ) {
                graphics.drawLine(x2, y2, currX, currY);
            }
        }
    }

    public void doEndDrag() {
        Map map = view.getMap();

        // 1 gives a curved point, 0 a straight one
        int type = event.isControlDown() ? 1 : 0;
        if ( event.isShiftDown() )
            constrainHV();

        if ( pathFeature != null ) {
            // add a point to the selected path
            Path path = (Path)pathFeature.getGeometry();
			Point2D.Double current = getCurrentPoint();
            // The closing case closes and edits a clone, so the feature changes only through the task.
            if ( closing ) { // just set first point
                path = (Path)path.clone();
                path.setClosed(true);
                path.setHandlePoint(0, current.x, current.y);
            } else
                path = path.insertPoint( insertAt, type, current.x, current.y );        
            ChangeGeometryTask task = new ChangeGeometryTask( map, pathFeature, path, "Add Point" );
            view.getMapDocument().doTask( task );
            // Selects the new point; when closing, insertAt is 0, the moved first point.
            path.selectPoint( insertAt, true, true );

            // clean up
            pathFeature = null;
        } else {
            Path path = new Path(2);
			Point2D.Double start = getStartPoint();
			Point2D.Double current = getCurrentPoint();
			
            path.addPoint(type, start.x, start.y);
            path.addPoint(type, current.x, current.y);
            PathFeature feature = new PathFeature( path, map.getCurrentStyle() );
            NewFeatureTask task = new NewFeatureTask( map, map.getActiveLayer(), feature );
            view.getMapDocument().doTask( task );
            // Selects the last point, which doStartDrag checks when deciding whether a later drag
            // extends this line from its end.
            path.selectPoint( path.npoints-1, true, true );
        }
    }

    public String getHelpText() {
        return "Polyline tool: Shift constrains to horizontal or vertical, Control produces curves";
    }
    
	public String getToolTipText() {
		return "Polyline tool";
	}
}
