/*
 * An event that carries one of the five type codes below. Depending on the constructor used, it
 * also carries a bounds rectangle, a point, one feature or a vector of features. The fields that a
 * given constructor does not set stay null.
 */
package com.jhlabs.map;

import com.jhlabs.map.geom.DPoint;

import java.awt.geom.Rectangle2D;
import java.util.EventObject;
import java.util.Vector;

/**
 *
 * @see MapListener
 */

public class MapEvent extends EventObject {
	/**
	 * These are the type codes held in the type field; listeners compare against them.
	 */
	public final static int REPAINT = 0;
	public final static int LAYERS_CHANGED = 1;
	public final static int SELECTION_CHANGED = 2;
	public final static int VIEW_CHANGED = 3;
	public final static int ACTIVE_LAYER_CHANGED = 4;

	public Rectangle2D bounds;
	public DPoint point;
	public int type;
	public Feature feature;
	public Vector features;

	public MapEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public MapEvent(Object source, int type, Rectangle2D bounds) {
		super(source);
		this.type = type;
		this.bounds = bounds;
	}

	public MapEvent(Object source, int type, Feature feature) {
		super(source);
		this.type = type;
		this.feature = feature;
	}

	public MapEvent(Object source, int type, Vector features) {
		super(source);
		this.type = type;
		this.features = features;
	}

	public MapEvent(Object source, int type, DPoint p) {
		super(source);
		this.type = type;
		this.point = p;
	}
}
