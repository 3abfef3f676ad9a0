package com.jhlabs.swing;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * An OutputStream that appends what is written to it, as text, to the end of a Document.
 */
public class DocumentOutputStream extends OutputStream {
	private Document document;

	public DocumentOutputStream(Document document) {
		this.document = document;
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		try {
			document.insertString(document.getLength(), new String(b, off, len), null);
		} catch (BadLocationException e) {
			throw new IOException(e.toString());
		}
	}
}
