/*
 * Replaces each selected path feature with new path features, one per contour, each given the
 * original's style. The new features go into the active layer, and the original is then removed
 * through the base task's add and remove methods. Selected features that are not paths are
 * skipped. All additions and removals happen between startTask and endTask.
 */
package com.jhlabs.map.action;

import com.jhlabs.map.AddRemoveTask;
import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.Geometry;
import com.jhlabs.map.geom.Path;

import java.util.Enumeration;

class SeparateTask extends AddRemoveTask {

    public SeparateTask(Map map) {
        super(map);
    }

    @Override
    public void doTask() {
        startTask();
        Layer activeLayer = map.getActiveLayer();

        // replace each selected path by one feature per contour
        for (Enumeration<?> en = map.selectedObjects(); en.hasMoreElements();) {
            Feature f = (Feature)en.nextElement();
            FeatureStyle style = f.getStyle();
            Geometry geometry = f.getGeometry();
            if (geometry instanceof Path) {
                // A path with three contours yields three new features in the active layer.
                Path[] contours = ((Path)geometry).getContours();
                for (int i = 0; i < contours.length; i++) {
                    Feature ff = new PathFeature(contours[i], style);
                    addFeature(activeLayer, ff);
                }
                // Only a path is replaced; selected features of other kinds stay as they are.
                removeFeature(f);
            }
        }
        endTask();
    }

    public String getPresentationName() {
        return "Separate";
    }
}
