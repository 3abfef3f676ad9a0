/*
 * Layer whose only content is the mask produced by the inherited makeLayerMask. Each reload
 * rebuilds the mask from the current view, and write saves the layer as a mask-layer object.
 */
package com.jhlabs.map.layer;

import com.jhlabs.app.StatusDisplay;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;

import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MaskLayer extends BufferedImageLayer {
	private static Icon icon;

	/**
	 * Online, so the mask is rebuilt whenever the view changes.
	 */
	public MaskLayer() {
		super("Mask Layer");
		setOnline(true);
	}

	public void reload(Map map, Rectangle2D r, MapPainter view, StatusDisplay status) {
		makeLayerMask(view);
	}

	public Icon getIcon() {
		if (icon == null)
			icon = new ImageIcon(getClass().getResource("MaskLayer.gif"));
		return icon;
	}

	public void write(MapWriter out) {
		out.startObject("mask-layer");
		writeAttributes(out);
		out.endObject();
	}
}
