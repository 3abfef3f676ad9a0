package com.jhlabs.map.layer;

import com.jhlabs.map.AbstractLayer;

/**
 * The plain drawable layer: it holds features, and paints and hit-tests them through AbstractLayer.
 */
public class FeatureLayer extends AbstractLayer {
	static final long serialVersionUID = 2719436604818744723L;

	public FeatureLayer() {
	}

	public FeatureLayer(String name) {
		super(name);
	}
}
