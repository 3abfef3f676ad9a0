package com.jhlabs.swing;

import java.awt.Toolkit;
import java.math.BigDecimal;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field for a number: typing that would not leave a number (with a sign only if negatives
 * are allowed, a decimal point only if decimals are) is refused, and empty text is 0.
 */
public class NumericTextField extends JTextField {
	private boolean negative, decimals, blankZero;

	/**
	 * @param blankZero show 0 as empty text, for values where 0 means none
	 */
	public NumericTextField(int columns, double value, boolean negative, boolean decimals, boolean blankZero) {
		super(columns);
		this.negative = negative;
		this.decimals = decimals;
		this.blankZero = blankZero;
		setDocument(new PlainDocument() {
			public void insertString(int offset, String s, AttributeSet a) throws BadLocationException {
				if (s == null)
					return;
				String text = getText(0, getLength());
				text = text.substring(0, offset) + s + text.substring(offset);
				if (!text.matches(pattern())) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				super.insertString(offset, s, a);
			}
		});
		setValue(value);
	}

	private String pattern() {
		return (negative ? "-?" : "") + "[0-9]*" + (decimals ? "(\\.[0-9]*)?" : "");
	}

	public void setValue(double value) {
		if (blankZero && value == 0)
			setText("");
		else if (decimals)
			setText(BigDecimal.valueOf(value).stripTrailingZeros().toPlainString());
		else
			setText(Long.toString(Math.round(value)));
	}

	/**
	 * The value typed; empty text, or a lone sign or point, gives 0.
	 */
	public double getDoubleValue() {
		try {
			return Double.parseDouble(getText());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getIntValue() {
		return (int) Math.round(getDoubleValue());
	}
}
