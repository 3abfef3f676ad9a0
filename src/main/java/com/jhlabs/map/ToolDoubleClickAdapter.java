/*
 * Registers itself as a mouse listener on the component and opens the tool's customize with the
 * tool's view on a double click. The second click must land at the same x and y as the previous
 * one. Exceptions from customize are swallowed.
 */
package com.jhlabs.map;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens a tool's customization when its button is double clicked.
 */
class ToolDoubleClickAdapter extends MouseAdapter {
	private Component component;
	private Tool tool;
	private int lastX, lastY;

	public ToolDoubleClickAdapter(Component component, Tool tool) {
		this.component = component;
		this.tool = tool;
		component.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent event) {
		int x = event.getX();
		int y = event.getY();
		// lastX and lastY start at 0 and are updated after every click.
		if (event.getClickCount() == 2 && x == lastX && y == lastY) {
			try {
				tool.customize(tool.getView());
			}
			catch (Exception e) {}
		}
		lastX = x;
		lastY = y;
	}

}
