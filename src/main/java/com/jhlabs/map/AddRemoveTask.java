/*
 * Undoable task that adds, inserts and removes features in map layers. Before a layer's first
 * change it saves that layer's memento, so restoring the mementos returns each touched layer to
 * its state before the task. startTask and endTask bracket a selection update that deselects the
 * removed features, repaints both sets and selects the added ones. Undo and redo restore the saved
 * mementos and then select the removed or the added features.
 */
package com.jhlabs.map;

import com.jhlabs.app.Task;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AddRemoveTask extends Task {
	protected Map map;
	private Hashtable mementos = new Hashtable();
	private Vector added = new Vector();
	private Vector removed = new Vector();

	public AddRemoveTask(Map map) {
		this.map = map;
	}

	public void changeFeature(Feature feature, Layer layer) {
		// Keyed by layer, so only the state before the first change to a layer is kept, however
		// many features change.
		if (mementos.get(layer) == null) {
			Memento memento = layer.getMemento();
			memento.saveState();
			mementos.put(layer, memento);
		}
	}

	public void addFeature(Layer layer, Feature feature) {
		changeFeature(feature, layer);
		layer.addFeature(feature);
		added.add(feature);
	}

	public void insertFeature(Layer layer, Feature feature, int index) {
		changeFeature(feature, layer);
		layer.addFeature(feature);
		Vector contents = layer.getContents();
		// The feature is appended, then moved from the end to index; e.g. inserting d at 1 into
		// [a, b, c] gives [a, b, c, d], then [a, d, b, c].
		contents.add(index, contents.remove(contents.size() - 1));
		added.add(feature);
	}

	public void removeFeature(Feature feature) {
		Layer layer = feature.getLayer();
		changeFeature(feature, layer);

		layer.removeFeature(feature);
		// Keeps the removed feature linked to the layer it came from.
		feature.setParent(layer);

		removed.add(feature);
	}

	public void startTask() {
		map.startSelectionUpdate();
	}

	public void endTask() {
		map.selectObjects(removed, false, false, false);
		map.repaint(added.elements());
		map.repaint(removed.elements());
		map.selectObjects(added, true, false, false);
		map.endSelectionUpdate();
	}

	/**
	 * The changes are made directly by addFeature, insertFeature and removeFeature, so nothing is
	 * left to do here.
	 */
	public void doTask() {
	}

	public void undoAddRemove(boolean undo) {
		map.startSelectionUpdate();

		map.deselectAll();

		for (Enumeration e = mementos.elements(); e.hasMoreElements(); ) {
			Memento memento = (Memento) e.nextElement();
			memento.restoreState();
		}
		map.repaint(added.elements());
		map.repaint(removed.elements());
		map.selectObjects(undo ? removed : added, true, false, true);

		map.endSelectionUpdate();
	}

	public void undo() {
		undoAddRemove(true);
	}

	public void redo() {
		undoAddRemove(false);
	}
}
