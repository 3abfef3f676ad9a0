/*
 * Swaps a feature's geometry with a stored one. doTask, undo and redo all perform the same swap,
 * so each call toggles between the two geometries. The map is repainted both before and after the
 * swap, so the areas covered by the old and new shapes are both refreshed.
 */
package com.jhlabs.map;

import com.jhlabs.app.Task;
import com.jhlabs.map.geom.Geometry;

/**
 * An undoable change in geometry.
 *
 */

public class ChangeGeometryTask extends Task {
    private Map map;
    private Feature feature;
    private Geometry geometry;
    private	String name;
    
    public ChangeGeometryTask(Map map, Feature feature, Geometry geometry, String name) {
        this.map = map;
        this.feature = feature;
        this.geometry = geometry;
        this.name = name;
    }
    
    public String getPresentationName() {
        return "Geometry Change";
    }
    
    public void doTask() {
        undo();
    }
    
    /**
     * The current geometry is saved first, so the geometry being replaced becomes the one restored
     * on the next call.
     */
    public void undo() {
        Geometry t = feature.getGeometry();
        map.repaint(feature);
        feature.setGeometry(geometry);
        geometry = t;
        map.repaint(feature);
    }
    
    public void redo() {
        undo();
    }
}
