/*
 * A read-only layer that reports the features, feature count and bounds of the layer just below it
 * in the map's layer list. It looks that layer up again on each call.
 */
package com.jhlabs.map.layer;

import com.jhlabs.map.AbstractLayer;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class LinkLayer extends AbstractLayer {
	private static Icon icon;
	private Layer linkLayer;

	public void setLinkLayer(Layer layer) {
		this.linkLayer = layer;
	}

	public Layer getLinkLayer() {
		Map map = getMap();
		// The layer directly before this one is used. If this layer is first in the list,
		// elementAt(-1) throws, and if it is not in the list, elementAt(-2) throws.
		int index = map.getLayers().indexOf(this);
		return (Layer)map.getLayers().elementAt(index-1);
	}

	public Enumeration getFeatures() {
		return getLinkLayer().getFeatures();
	}

	public int getNumFeatures() {
		return getLinkLayer().getNumFeatures();
	}

	public Rectangle2D getBounds() {
		return getLinkLayer().getBounds();
	}

	public boolean isReadOnly() {
		return true;
	}

	public Icon getIcon() {
		if (icon == null)
			icon = new ImageIcon(getClass().getResource("MaskLayer.gif"));
		return icon;
	}
}
