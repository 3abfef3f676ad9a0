/*
 * Places point symbols: each drag pass draws a small circle around the pointer, and release adds a
 * SymbolFeature in the map's current style to the active layer through a NewFeatureTask.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Map;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.SymbolFeature;
import com.jhlabs.map.geom.DPoint;

public class PointTool extends DrawingTool {

    public void doDrag( boolean erase ) {
        graphics.drawOval(currX-3, currY-3, 6, 6);
    }

    public void doEndDrag() {
        Map map = view.getMap();

        DPoint point = getCurrentPoint();
        SymbolFeature feature = new SymbolFeature( new DPoint(point), map.getCurrentStyle() );
        NewFeatureTask task = new NewFeatureTask( map, map.getActiveLayer(), feature, "Point" );
        view.getMapDocument().doTask( task );
    }

	public String getToolTipText() {
		return "Point tool";
	}
}
