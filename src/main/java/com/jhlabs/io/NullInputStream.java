package com.jhlabs.io;

import java.io.Reader;

/**
 * An input with nothing in it: every read reports the end at once.
 */
public class NullInputStream extends Reader {
	public int read(char[] buf, int off, int len) {
		return -1;
	}

	public void close() {
	}
}
