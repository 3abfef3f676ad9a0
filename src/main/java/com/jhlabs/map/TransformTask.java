package com.jhlabs.map;

import com.jhlabs.app.Task;
import com.jhlabs.map.geom.Geometry;

import java.awt.geom.AffineTransform;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Apply a transformation to all selected shapes.
 */
public class TransformTask extends Task {

	protected Map map;
	protected AffineTransform transform;
	protected int handle;
	protected MapPainter view;
	protected HitInfo hitInfo;
	protected int dx, dy;
	protected Hashtable shapes;

	/**
	 * Transform with no interactive constraints.
	 */
	public TransformTask(Map map, AffineTransform t, int handle) {
		this.map = map;
		shapes = new Hashtable();
		transform = t;
		this.handle = handle;
	}

	/**
	 * Transform used to interactively constrain movements.
	 */
	public TransformTask(Map map, MapPainter view, AffineTransform t, HitInfo hitInfo, int dx, int dy) {
		this.map = map;
		shapes = new Hashtable();

		this.view = view;
		transform = t;
		this.hitInfo = hitInfo;
		this.dx = dx;
		this.dy = dy;
	}

	public void doTask() {
		// Repaints before and after each transform to cover both the old and the new area.
		for (Enumeration e = map.selectedObjects(); e.hasMoreElements(); ) {
			Feature f = (Feature) e.nextElement();
			map.repaint(f);
			// Saves a copy of the geometry before it is changed, so undo can restore it.
			save(f);
			// With hitInfo set, the interactive, constrained transform is used.
			if (hitInfo != null)
				f.transform(view, transform, hitInfo, dx, dy);
			else
				f.transform(transform, handle);
			map.repaint(f);
		}
	}

	/**
	 * Saves a copy of a feature's geometry and transform, or of each member's for a group, which
	 * has none.
	 */
	protected void save(Feature f) {
		if (f.getGeometry() != null)
			shapes.put(f, new Object[] { f.getGeometry().clone(), f.getTransform() == null ? null : f.getTransform().clone() });
		else
			for (Enumeration e = f.getFeatures(); e.hasMoreElements(); )
				save((Feature) e.nextElement());
	}

	/**
	 * Swaps the saved geometries and transforms with the current ones.
	 */
	public void undo() {
		// Swaps the saved and current geometries and transforms, so a second call reverses the
		// first. That is why redo simply calls undo.
		for (Enumeration e = shapes.keys(); e.hasMoreElements(); ) {
			Feature f = (Feature) e.nextElement();
			map.repaint(f);
			Object[] saved = (Object[]) shapes.get(f);
			shapes.put(f, new Object[] { f.getGeometry(), f.getTransform() });
			f.setGeometry((Geometry) saved[0]);
			f.setTransform((AffineTransform) saved[1]);
			// The groups holding the feature drop their cached bounds; a layer keeps its own.
			for (Feature p = f.getParent(); p instanceof CompoundFeature && !(p instanceof Layer); p = p.getParent())
				((CompoundFeature) p).setBounds(null);
			map.repaint(f);
		}
	}

	public void redo() {
		undo();
	}

	public String getPresentationName() {
		return "Transform";
	}

}
