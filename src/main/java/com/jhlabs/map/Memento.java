package com.jhlabs.map;

/**
 * For the Memento design pattern, this class implements the interface by which
 * undoable objects will save and restore state.
 * 
 */
public interface Memento {
	void saveState();

	/**
	 * Returns the object to the state captured by saveState.
	 */
	void restoreState();
}
