/*
 * Text field of twelve columns, limited to twelve characters by its document, that shows and reads
 * angles through an AngleFormat built from the pattern ("D.F" if none is given).
 */
package com.jhlabs.map;

import com.jhlabs.swing.FixedLengthDocument;

import java.text.ParseException;

import javax.swing.JTextField;

public class AngleTextField extends JTextField {
	private AngleFormat format;

	public AngleTextField() {
		this("D.F");
	}

	public AngleTextField(String pattern) {
		super(12);
		setDocument(new FixedLengthDocument(12));
		format = new AngleFormat(pattern);
	}

	public void setValue(double n) {
		setText(format.format(n));
	}

	public double getValue() throws ParseException {
		try {
			return format.parse(getText()).doubleValue();
		} catch (ParseException e) {
			// On bad input the text is selected, focused and beeped before the ParseException is
			// rethrown to the caller.
			selectAll();
			requestFocus();
			getToolkit().beep();
			throw e;
		}
	}
}
