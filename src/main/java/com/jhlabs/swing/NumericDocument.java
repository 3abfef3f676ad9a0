package com.jhlabs.swing;

/**
 * A text document for numbers: it takes only digits, signs, decimal points, separators and
 * exponents, up to a given length.
 */
public class NumericDocument extends FixedLengthDocument {

	public NumericDocument(int maxLength) {
		super(maxLength);
	}

	protected boolean accept(String s) {
		for (int i = 0; i < s.length(); i++) {
			if ("0123456789+-.,eE".indexOf(s.charAt(i)) < 0)
				return false;
		}
		return true;
	}
}
