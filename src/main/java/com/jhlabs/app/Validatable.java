package com.jhlabs.app;

/**
 * A customizer whose edited values are copied into its object only when the user confirms.
 */
public interface Validatable {
    public void applyChanges();
}
