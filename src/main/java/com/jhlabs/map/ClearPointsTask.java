/*
 * Deletes the selected points from the selected path features. A feature with no points or all
 * points selected, and any feature that is not a PathFeature, is removed whole through
 * AddRemoveTask. Each reshaped feature's previous Path is kept in mementos, and undo and redo swap
 * those paths back and forth.
 */
package com.jhlabs.map;

import com.jhlabs.map.geom.Geometry;
import com.jhlabs.map.geom.Path;

import java.util.Enumeration;
import java.util.Hashtable;

class ClearPointsTask extends AddRemoveTask {
    
    /**
     * Maps each reshaped feature to the geometry it does not currently hold; each swap in undo
     * exchanges the two.
     */
    Hashtable mementos = new Hashtable();
    
    public ClearPointsTask (Map map) {
        super(map);
    }
    
    public String getPresentationName() {
        return "Delete Points";
    }
    
    public void doTask() {

        startTask();

		Enumeration e = map.selectedObjects();
        while (e.hasMoreElements()) {
            Feature feature = (Feature)e.nextElement();
            if (feature instanceof PathFeature) {
    			PathFeature pathFeature = (PathFeature)feature;
                Geometry geometry = pathFeature.getGeometry();
                // A PathFeature whose geometry is not a Path is left untouched.
                if (geometry instanceof Path) {
                    Path path = (Path)geometry;
                    int numSelected = path.countSelectedPoints();
                    if (numSelected == 0 || numSelected == path.countPoints()) {
                        removeFeature(feature);
                    } else {
                        int select = -1;

                        // if one selected point then proceed and later select some neighbouring point to aid in subsequent deletion
                        if (numSelected == 1) {
                            if (path.isSelected(0)) {
                                select = 0;
                            } else if (path.isSelected(path.npoints - 1)) {
                                select = path.npoints - 2;
                            }
                        }

                        // The old path is stored before deleteSelected replaces it.
                        mementos.put(feature, path);
                        // Repainting before and after the change refreshes both the old and the
                        // new shape.
                        map.repaint(feature);
                        path = path.deleteSelected();
                        pathFeature.setGeometry(path);
                        map.selectObject(pathFeature, true, true);
                        if (select >= 0)
                            path.selectPoint(select, true, true);
                        map.repaint(feature);
                    }
                }
            } else {
                removeFeature(feature);
            }
        }
        
        endTask();
    }
    
    public void undo() {
    	// Only reshaped paths are restored here; whole-feature removals are not handled in this
    	// method.
    	Enumeration e = mementos.keys();
    	while (e.hasMoreElements()) {
            PathFeature pathFeature = (PathFeature)e.nextElement();
            Geometry geometry = pathFeature.getGeometry();
            map.repaint(pathFeature);
            pathFeature.setGeometry((Geometry)mementos.get(pathFeature));
            mementos.put(pathFeature, geometry);
            map.repaint(pathFeature);
    	}
    }
    
    public void redo() {
        undo();
    }
}
