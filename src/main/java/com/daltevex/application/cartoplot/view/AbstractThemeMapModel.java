/*
 * Gives theme map models their listener bookkeeping: listeners are held in an ArrayList, and
 * fireThemeMapChanged notifies each one in the order added.
 */
package com.daltevex.application.cartoplot.view;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractThemeMapModel<Row, Column> implements ThemeMapModel<Row, Column> {

    private final List<ThemeMapListener> listeners;


    public AbstractThemeMapModel() {
        listeners = new ArrayList<>();
    }

    @Override
    public void addThemeMapListener(ThemeMapListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeThemeMapListener(ThemeMapListener listener) {
        listeners.remove(listener);
    }

    protected void fireThemeMapChanged() {
        // Adding or removing a listener from within themeMapChanged can make this loop throw
        // ConcurrentModificationException.
        for (ThemeMapListener listener : listeners) {
            listener.themeMapChanged();
        }
    }

}
