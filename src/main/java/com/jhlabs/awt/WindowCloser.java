package com.jhlabs.awt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A WindowListener that disposes a window when the user closes it.
 */
public class WindowCloser extends WindowAdapter {
	public void windowClosing(WindowEvent event) {
		event.getWindow().dispose();
	}
}
