/*
 * Boolean path operation. The first selected feature's area seeds the result, and each later
 * feature is added, intersected, subtracted or XORed into it in enumeration order. Every selected
 * feature is removed, and one closed PathFeature holding the result, styled like the first
 * feature, is added to the active layer.
 */
package com.jhlabs.map.action;

import com.jhlabs.map.AddRemoveTask;
import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.Path;

import java.awt.geom.Area;
import java.util.Enumeration;

public class CombineTask extends AddRemoveTask {	

    public static final int UNION = 1;
    public static final int INTERSECT = 2;
    public static final int SUBTRACT = 3;
    public static final int XOR = 4;

    private int operation;

	public CombineTask(Map map, int operation) {
		super(map);
		this.operation = operation;
	}

	public void doTask() {
		startTask();

		Layer layer = map.getActiveLayer();
		FeatureStyle style = map.getCurrentStyle();

		Area result = null;
		Enumeration e = map.selectedObjects();
		Feature object;
		while (e.hasMoreElements()) {
			object = (Feature)e.nextElement();
			Area newArea = new Area(object.getGeometry());
		    if (result == null) {
			    result = newArea;
			    style = object.getStyle();
			} else {
				// Order matters for SUBTRACT: with A, B, C selected the result is A minus B minus
				// C. An unknown code leaves the result as the first area alone.
				switch (operation) {
				case UNION:
					result.add(newArea);
					break;
				case INTERSECT:
					result.intersect(newArea);
					break;
				case SUBTRACT:
					result.subtract(newArea);
					break;
				case XOR:
					result.exclusiveOr(newArea);
					break;
				}
			}
			// Every selected feature is removed, the seed included.
			removeFeature(object);
		}

		Path path = new Path(result);
		path.setClosed(true);
		addFeature(layer, new PathFeature(path, style));

		endTask();
	}

	public String getPresentationName() {
		return "Path Operation";
	}
}
