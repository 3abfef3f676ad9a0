package com.jhlabs.map;

import com.jhlabs.swing.NumericDocument;

import javax.swing.JTextField;

/**
 * A TextField that displays and edits values in a given unit.
 * Non-degree units are restricted to numeric input.
 */
public class UnitTextField extends JTextField {

	private Unit units;

	public UnitTextField(Unit u, int length) {
		super(length);
		// Degree units keep the default document; all other units accept only numeric input.
		if (!(u instanceof DegreeUnit))
			setDocument(new NumericDocument(length));
		units = u;
	}

	public UnitTextField(Unit u) {
		this(u, 10);
	}

	public UnitTextField() {
		this(Units.METRES);
	}

	public void setValue(double n) {
		setText(units.format(n, false));
	}

	/**
	 * @exception NumberFormatException thrown and the text selected if bad data format.
	 */
	public double getValue() throws NumberFormatException {
		try {
			return units.parse(getText());
		}
		catch (NumberFormatException e) {
			// Selects the bad text, focuses the field and beeps before rethrowing, so the user
			// sees what to correct.
			selectAll();
			requestFocus();
			getToolkit().beep();
			throw e;
		}
	}
}
