package com.jhlabs.map.tool;

import com.jhlabs.map.Map;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.Path;

import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

public class LineTool extends DrawingTool {

    /**
     * Shift snaps the end point to horizontal or vertical before anything is drawn. The position
     * readout is shown only on passes where erase is false.
     */
    public void doDrag( boolean erase ) {
        if ( event.isShiftDown() )
            constrainHV();

        if ( !erase )
            view.showPosition( currX, currY );

        // Without XOR drawing, an erase pass restores the box spanned by the two ends instead of
        // painting over it.
        if ( !useXorDrawing && erase )
            restoreArea( Math.min(startX, currX), Math.min(startY, currY),  Math.abs(currX-startX), Math.abs(currY-startY) );
        else
            graphics.drawLine(startX, startY, currX, currY);
    }

    public void doEndDrag() {
        Map map = view.getMap();

        // Room for two points, one for each end of the line.
        Path path = new Path(2);
        // Constrain again on release so the stored line matches the last preview.
        if ( event.isShiftDown() )
            constrainHV();
		Point2D.Double start = getStartPoint();
		Point2D.Double current = getCurrentPoint();
		
            path.addPoint(PathIterator.SEG_MOVETO, start.x, start.y);
            path.addPoint(PathIterator.SEG_MOVETO, current.x, current.y);
        PathFeature feature = new PathFeature( path, map.getCurrentStyle() );
        NewFeatureTask task = new NewFeatureTask( map, map.getActiveLayer(), feature, "Line" );
        view.getMapDocument().doTask( task );
    }

    public String getHelpText() {
        return "Line tool: Shift constrains to horizontal or vertical";
    }
	
	public String getToolTipText() {
		return "Line tool";
	}
}
