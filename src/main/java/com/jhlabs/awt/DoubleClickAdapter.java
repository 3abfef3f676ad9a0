package com.jhlabs.awt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Turns a double click on a component into an ActionEvent whose source is that component.
 */
public class DoubleClickAdapter extends MouseAdapter {
	private ActionListener listener;
	private Component component;

	public DoubleClickAdapter(ActionListener listener, Component component) {
		this.listener = listener;
		this.component = component;
		// The adapter registers itself, so constructing it is enough.
		component.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent event) {
		if (event.getClickCount() == 2)
			listener.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "doubleClick", event.getModifiers()));
	}
}
