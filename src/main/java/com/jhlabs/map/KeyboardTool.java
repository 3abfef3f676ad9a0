package com.jhlabs.map;

import java.awt.event.KeyEvent;

/**
 * a Keyboard based command tool
 */
public class KeyboardTool {
	
	/**
	 * This stays null until setView is called. Subclasses override the empty key handlers.
	 */
	protected MapView view;
	
	public KeyboardTool() {
	}
	
	public void setView(MapView view) {
		this.view = view;
	}
	
	public MapView getView() {
		return view;
	}
	
	/**
	 * please override
	 */
	public void keyPressed(KeyEvent ev) {
	}
	
	/**
	 * please override
	 */
	public void keyTyped(KeyEvent ev) {
	}
}
