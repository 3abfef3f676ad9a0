/*
 * Draws axis-aligned rectangles from the press point to the pointer, with Shift forcing a square
 * through constrainToSquare in both doDrag and doEndDrag. Release adds a closed four-corner Path
 * in the current style to the active layer through a NewFeatureTask.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Map;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.Path;

import java.awt.geom.Point2D;

public class RectangleTool extends DrawingTool {

    public void doDrag( boolean erase ) {
        if ( event.isShiftDown() )
            constrainToSquare();

        if ( !erase )
            view.showPosition( currX, currY );

        // The box is normalised so a drag up or left still gives a positive size: from (50,40) to
        // (20,10) gives x 20, y 10, w 30, h 30.
        int x = Math.min(startX, currX);
        int y = Math.min(startY, currY);
        int w = Math.abs(currX-startX);
        int h = Math.abs(currY-startY);
        if ( !useXorDrawing && erase )
            restoreArea( x, y, w, h );
        else
            drawRect( x, y, w, h );
    }

    public void doEndDrag() {
        Map map = view.getMap();

        Path path = new Path(4);
        if ( event.isShiftDown() )
            constrainToSquare();

		Point2D.Double start = getStartPoint();
		Point2D.Double current = getCurrentPoint();
		
        // Corners go start, (current.x, start.y), current, (start.x, current.y), tracing the edges
        // in order whichever way the drag went.
        path.moveTo(start.x, start.y);
        path.lineTo(current.x, start.y);
        path.lineTo(current.x, current.y);
        path.lineTo(start.x, current.y);
        path.closePath();
        PathFeature feature = new PathFeature( path, map.getCurrentStyle() );
        NewFeatureTask task = new NewFeatureTask( map, map.getActiveLayer(), feature, "Rectangle" );
        view.getMapDocument().doTask( task );
    }

    public String getHelpText() {
        return "Rectangle tool: Shift constrains to a square";
    }
	
	public String getToolTipText() {
		return "Rectangle tool";
	}
}
