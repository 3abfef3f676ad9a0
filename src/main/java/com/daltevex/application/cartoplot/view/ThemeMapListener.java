package com.daltevex.application.cartoplot.view;

/**
 * Told when anything that affects the drawing of a theme map changes.
 */
public interface ThemeMapListener {

    void themeMapChanged();
}
