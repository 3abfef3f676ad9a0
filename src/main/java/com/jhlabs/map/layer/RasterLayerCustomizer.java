/*
 * Panel that edits a RasterLayer's bounds in the map's units; applyChanges copies the entered area
 * into a new DRectangle and sets it as the layer's bounds.
 */
package com.jhlabs.map.layer;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.AreaComponent;
import com.jhlabs.map.geom.DRectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

class RasterLayerCustomizer extends JPanel implements Validatable {
	private RasterLayer layer;
	private AreaComponent area;
	
	public RasterLayerCustomizer (RasterLayer layer) {
		this.layer = layer;
		setLayout (new ParagraphLayout());
		add (new JLabel ("Bounds:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		add (area=new AreaComponent (layer.getMap().getUnits()));
		area.setArea (layer.getBounds());
	}
	
	public void applyChanges() {
		layer.setBounds (new DRectangle (area.getArea()));
	}
}
