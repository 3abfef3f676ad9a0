/*
 * An undoable task that adds either one feature or a collection of features to a layer, with the
 * additions made between startTask and endTask.
 */
package com.jhlabs.map;

import java.util.Collection;
import java.util.Iterator;

/**
 * Defines the UndoableEdit interface for creating a new feature.
 * 
 */
public class NewFeatureTask extends AddRemoveTask {
	private Layer		layer;
	private Feature		feature;
	private Collection	features;
	private String		name;

	public NewFeatureTask(Map map, Layer layer, Feature feature, String name) {
		super(map);
		this.layer = layer;
		this.feature = feature;
		this.name = name;
	}

	public NewFeatureTask(Map map, Layer layer, Feature feature) {
		this(map, layer, feature, null);
	}

	public NewFeatureTask(Map map, Layer layer, Collection features, String name) {
		super(map);
		this.layer = layer;
		this.features = features;
		this.name = name;
	}

	public String getPresentationName() {
		// Without a name, the edit is presented as "Drawing".
		return name != null ? name : "Drawing";
	}

	public void doTask() {
		startTask();
		map.deselectAll();
		// The collection constructor leaves feature null, so the collection is used whenever one
		// was given.
		if (features != null) {
			for (Iterator it = features.iterator(); it.hasNext();)
				addFeature(layer, (Feature)it.next());
		} else
			addFeature(layer, feature);
		endTask();
	}
}
