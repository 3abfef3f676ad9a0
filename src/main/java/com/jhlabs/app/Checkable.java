package com.jhlabs.app;

/**
 * An action whose menu item or tool bar button shows a checked state.
 */
public interface Checkable {
    public boolean isChecked();
}
