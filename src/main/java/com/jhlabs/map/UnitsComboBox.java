package com.jhlabs.map;

import javax.swing.JComboBox;

/**
 * A combo box for selecting units of measure.
 */
public class UnitsComboBox extends JComboBox {

	public UnitsComboBox() {
		super();
		// Items are added in the same order as Units.units, so list index and array index match.
		for (int i = 0; i < Units.units.length; i++)
			addItem(Units.units[i]);
	}

	public Unit getSelectedUnit() {
		// With no selection the index is -1 and the array access throws.
		return Units.units[getSelectedIndex()];
	}

	/**
	 * @param name the unit's name
	 */
	public void setSelectedUnit(String name) {
		Unit u = Units.findUnits(name);
		for (int i = 0; i < Units.units.length; i++) {
			// Compared by identity. An unknown name leaves the selection unchanged.
			if (Units.units[i] == u) {
				setSelectedIndex(i);
				return;
			}
		}
	}
}
