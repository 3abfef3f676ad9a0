/*
 * An undoable paste that adds a clone of each Feature among the items to a layer and selects it.
 * Items of any other type are skipped.
 */
package com.jhlabs.map;

import java.util.Collection;
import java.util.Iterator;

class PasteTask extends AddRemoveTask {
	private Collection	items;
	private Layer		layer;

	public PasteTask(Map map, Collection items, Layer layer) {
		super(map);
		this.items = items;
		this.layer = layer;
	}

	public String getPresentationName() {
		return "Paste";
	}

	public void doTask() {
		startTask();
		for (Iterator it = items.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof Feature) {
				Feature feature = (Feature)o;
				// The clone is added, not the original, so the source feature is not changed.
				Feature copiedFeature = (Feature)feature.clone();
				addFeature(layer, copiedFeature);
				map.selectObject(copiedFeature, true, false);
				// A copied style that this map does not contain is replaced with the map's current
				// style.
				if (!map.containsStyle(copiedFeature.getStyle()))
					copiedFeature.setStyle(map.getCurrentStyle());
			}
		}
		endTask();
	}
}
