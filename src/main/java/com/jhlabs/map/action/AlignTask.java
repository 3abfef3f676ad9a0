/*
 * Moves every selected feature except the first so that its bounds line up with the first
 * feature's bounds on the chosen edges or centres. Each move is a pure translation. Each feature
 * is saved through the TransformTask base before it moves, and is repainted before and after so
 * both its old and new areas are redrawn.
 */
package com.jhlabs.map.action;

import com.jhlabs.map.Feature;
import com.jhlabs.map.Map;
import com.jhlabs.map.TransformTask;

import java.awt.geom.AffineTransform;
import java.awt.geom.RectangularShape;
import java.util.Enumeration;

class AlignTask extends TransformTask {
	private int operation;
	
	public AlignTask(Map map, int operation) {
		// The per-feature translations are built in doTask rather than passed here.
		super(map, null, 0);
		this.operation = operation;
	}

	public void doTask() {
	    Enumeration e = map.selectedObjects();
	    RectangularShape box = null;
	    while (e.hasMoreElements()) {
			Feature object = (Feature)e.nextElement();
			RectangularShape bounds = object.getBounds();
			// The first selected feature is the reference the others are aligned to
			if (box == null) {
				box = bounds;
			} else {
				double dx = 0;
				double dy = 0;
				map.repaint(object);
				// The pre-move geometry and transform are stored in shapes, keyed by the feature.
				save(object);
				// Only one horizontal bit is honoured, checked in the order left, centre, right.
				// E.g. a reference minX of 10 and a feature minX of 25 give dx = -15.
				if ((operation & AlignAction.ALIGN_LEFT) != 0)
					dx = box.getMinX() - bounds.getMinX();
				else if ((operation & AlignAction.ALIGN_HCENTER) != 0)
					dx = box.getCenterX() - bounds.getCenterX();
				else if ((operation & AlignAction.ALIGN_RIGHT) != 0)
					dx = box.getMaxX() - bounds.getMaxX();

				// BOTTOM compares minimum Y and TOP compares maximum Y, so the top edge is the one
				// with larger Y. If no vertical bit is set, dy stays 0.
				if ((operation & AlignAction.ALIGN_BOTTOM) != 0)
					dy = box.getMinY() - bounds.getMinY();
				else if ((operation & AlignAction.ALIGN_VCENTER) != 0)
					dy = box.getCenterY() - bounds.getCenterY();
				else if ((operation & AlignAction.ALIGN_TOP) != 0)
					dy = box.getMaxY() - bounds.getMaxY();

				object.transform(AffineTransform.getTranslateInstance(dx, dy), 0);
				map.repaint(object);
			}
		}
	}

	public String getPresentationName() {
		return "Align";
	}
}
