/*
 * Replaces the selected features with one PathFeature built by joining their geometries, styled
 * like the first. When exactly two open paths are selected, it links them end to end, choosing the
 * direction from which end points are selected. Otherwise each shape is appended in enumeration
 * order using the append flag.
 */
package com.jhlabs.map.action;

import com.jhlabs.map.AddRemoveTask;
import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.Contour;
import com.jhlabs.map.geom.Geometry;
import com.jhlabs.map.geom.Path;

import java.util.Enumeration;

class JoinTask extends AddRemoveTask {
	private boolean append;

	public JoinTask(Map map, boolean append) {
		super(map);
		this.append = append;
	}

	public void doTask() {
	    startTask();

		Layer layer = map.getActiveLayer();
		FeatureStyle style = map.getCurrentStyle();

		Contour contour = null;
		Path path = null;

		// The count is taken once, so the two-open-path case applies only when exactly two
		// features are selected.
		int n = map.numSelected();
		Enumeration e = map.selectedObjects();
		while (e.hasMoreElements()) {
			Feature object = (Feature)e.nextElement();
			if (path == null) {
				Geometry shape = object.getGeometry();
				if (shape instanceof Path)
					contour = (Path)shape;
				path = new Path(shape);
				style = object.getStyle();
			} else {
				Geometry shape = object.getGeometry();
				// Two open paths are joined at their selected end points
				if (n == 2 && contour != null && !contour.isClosed() && shape instanceof Path && !((Path)shape).isClosed()) {
					Path path2 = (Path)shape;
					boolean isFirstSelectedAtStart = contour.isSelected(0);
					boolean isSecondSelectedAtStart = path2.isSelected(0);
					boolean isFirstSelectedAtEnd = contour.isSelected(contour.npoints-1);
					boolean isSecondSelectedAtEnd = path2.isSelected(path2.npoints-1);
				    // Start to start: reversing the first path puts its selected start last, so
				    // the second continues from there. End to end reverses the second path
				    // instead.
				    if (isFirstSelectedAtStart && isSecondSelectedAtStart) {
						path = path.reverse();
						path.append(path2, true);
					} else if (isFirstSelectedAtEnd && isSecondSelectedAtEnd) {
						path.append(path2.reverse(), true);
					} else if (isFirstSelectedAtStart && isSecondSelectedAtEnd) {
						// First path's start with second path's end: the second path goes first,
						// so its selected end meets the first path's start.
						Path npath = (Path)path2.clone();
						npath.append(path, true);
						path = npath;
					} else {
						// Any other combination, including no selected end points, appends the
						// second path after the first unchanged.
						path.append(path2, true);
					}
				} else {
					// With more than two features, or a closed or non-Path geometry, the shape is
					// appended using the append flag, which JoinAction passes as false.
					path.append(shape, append);
				}
			}
			removeFeature(object);
		}
		addFeature(layer, new PathFeature(path, style));

		endTask();
	}

	public String getPresentationName() {
		return "Join";
	}
}
