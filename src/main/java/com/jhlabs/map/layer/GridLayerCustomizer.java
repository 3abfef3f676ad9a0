/*
 * Swing panel that edits a GridLayer's x and y spacing and its label switch. It reads and writes
 * the layer's protected fields directly, which works because both classes share a package. The
 * constructor fills the controls from the layer, and doOK, also reached through applyChanges,
 * copies them back.
 */
package com.jhlabs.map.layer;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.AreaComponent;
import com.jhlabs.map.Map;
import com.jhlabs.map.Unit;
import com.jhlabs.map.UnitTextField;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GridLayerCustomizer extends JPanel implements Validatable {
	private GridLayer grid;
	private Map map;
	private AreaComponent area;
	private UnitTextField yGridText;
	private UnitTextField xGridText;
	private JCheckBox labelsCheck;

	public GridLayerCustomizer(GridLayer grid) {
		this.grid = grid;
		this.map = grid.getMap();

		setLayout(new ParagraphLayout());

		// The spacing fields show and parse values in the map's units, so the layer must already
		// belong to a map.
		Unit units = map.getUnits();

		add(new JLabel("X Spacing:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		add(xGridText = new UnitTextField(units));

		add(new JLabel("Y Spacing:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		add(yGridText = new UnitTextField(units));

		add(new JLabel("Draw Labels:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		add(labelsCheck = new JCheckBox());

		xGridText.setValue(grid.xGrid);
		yGridText.setValue(grid.yGrid);
		labelsCheck.setSelected(grid.drawLabels);
	}

	public void doOK() {
		try {
			map.getUnits();

			// Both values are read before any field is assigned, so if either throws
			// NumberFormatException the layer keeps all its old settings.
			double xGrid = xGridText.getValue();
			double yGrid = yGridText.getValue();
			grid.xGrid = xGrid;
			grid.yGrid = yGrid;
			grid.drawLabels = labelsCheck.isSelected();
		} catch (NumberFormatException e) {
		}
	}

	public void applyChanges() {
		doOK();
	}
}
