/*
 * Reorders the active layer. It snapshots the layer through a memento, splits its features into
 * selected and unselected lists that keep their existing order, and rebuilds the layer contents
 * from the two lists joined together.
 */
package com.jhlabs.map.action;

import com.jhlabs.app.Task;
import com.jhlabs.map.Feature;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.Memento;

import java.util.Enumeration;
import java.util.Vector;

class ArrangeTask extends Task {
    private int operation;
    private Map map;
    private Memento memento;

	public ArrangeTask(Map map, int operation) {
		this.map = map;
		this.operation = operation;
	}

    public void doTask() {
        Layer layer = map.getActiveLayer();
        Vector selected = new Vector();
        Vector unselected = new Vector();

        // The state is saved before setContents, so undo can restore the original order.
        memento = layer.getMemento();
        memento.saveState();
        Enumeration e = layer.getFeatures();
        while (e.hasMoreElements()) {
            Feature f = (Feature)e.nextElement();
            if (f.isSelected())
                selected.add(f);
            else
                unselected.add(f);
            // Every feature is repainted, because any of them may change position in the stacking
            // order.
            map.repaint(f);
        }
        // Only BRING_TO_FRONT puts the selection after the rest; every other code puts it first.
        // E.g. A, B, C with B selected becomes A, C, B for BRING_TO_FRONT and B, A, C otherwise.
        if (operation == ArrangeAction.BRING_TO_FRONT) {
            unselected.addAll(selected);
            layer.setContents(unselected);
        } else {
            selected.addAll(unselected);
            layer.setContents(selected);
        }
    }

	public void undo() {
        memento.restoreState();
        map.repaint(map.selectedObjects());
    }

	public void redo() {
        memento.restoreState();
        map.repaint(map.selectedObjects());
    }

	public String getPresentationName() {
		return "Arrange";
	}
}
