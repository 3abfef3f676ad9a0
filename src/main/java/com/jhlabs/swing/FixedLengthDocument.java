package com.jhlabs.swing;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that holds at most a given number of characters; an insertion that would go
 * past that is refused with a beep.
 */
public class FixedLengthDocument extends PlainDocument {
	private int maxLength;

	public FixedLengthDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	public void insertString(int offset, String s, AttributeSet a) throws BadLocationException {
		if (s == null)
			return;
		if (getLength() + s.length() > maxLength || !accept(s)) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString(offset, s, a);
	}

	/**
	 * Whether the characters of s may go in the document; any may.
	 */
	protected boolean accept(String s) {
		return true;
	}
}
