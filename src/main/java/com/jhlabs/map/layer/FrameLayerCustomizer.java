/*
 * A Swing panel with five check boxes that mirror FrameLayer's show flags. The constructor copies
 * the layer's flags into the boxes. applyChanges copies the box states back, so the layer is
 * unchanged until it is called.
 */
package com.jhlabs.map.layer;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.SuperGridLayout;

import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A JPanel to edit some properties of the FrameLayer.
 *
 */
class FrameLayerCustomizer extends JPanel implements Validatable {
	private FrameLayer layer;
	private JCheckBox showScalebar, showNorthArrow, showFrame, showWatermark, showLegend;

	public FrameLayerCustomizer(FrameLayer layer) {
		this.layer = layer;

		setLayout(new SuperGridLayout(0, 2, 4, 4));
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		add(showScalebar = new JCheckBox("Show Scalebar"));
		add(showNorthArrow = new JCheckBox("Show North Arrow"));
		add(showFrame = new JCheckBox("Show Frame"));
		add(showWatermark = new JCheckBox("Show Watermark"));
		add(showLegend = new JCheckBox("Show Legend"));

		// The boxes start from the layer's current values, so opening and applying without edits
		// leaves the flags as they were.
		showScalebar.setSelected(layer.showScalebar);
		showNorthArrow.setSelected(layer.showNorthArrow);
		showFrame.setSelected(layer.showFrame);
		showWatermark.setSelected(layer.showWatermark);
		showLegend.setSelected(layer.showLegend);
	}

	/**
	 * All five flags are overwritten every time. This method does not repaint anything.
	 */
	public void applyChanges() {
		layer.showScalebar = showScalebar.isSelected();
		layer.showNorthArrow = showNorthArrow.isSelected();
		layer.showFrame = showFrame.isSelected();
		layer.showWatermark = showWatermark.isSelected();
		layer.showLegend = showLegend.isSelected();
	}
}
