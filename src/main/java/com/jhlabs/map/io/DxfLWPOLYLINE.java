/*
 * Builds a path from a lightweight polyline's inline vertices; the 70 flags decide whether it is
 * closed.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.geom.Path;

class DxfLWPOLYLINE extends DxfEntity {

	Path path = new Path();
	private double x;
	String layerName;

	public void setGroup(int tag, int value) {
		// Bit 1 of the polyline flags marks a closed polyline.
		if (tag == ATTRIBUTE_FLAGS)
			path.setClosed((value & 1) != 0);
	}

	public void setGroup(int tag, double value) {
		switch (tag) {
			case X:
				x = value;
				break;
			case Y:
				// Each Y group completes a vertex with the last X seen, so every X must come
				// before its Y.
				path.addPoint(0, x, value);
				break;
		}
	}

	public void setGroup(int tag, String value) {
		switch (tag) {
			case LAYER_NAME:
			layerName = value;
			break;
		}
	}
}
