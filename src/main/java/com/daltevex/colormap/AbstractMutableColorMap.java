/*
 * Keeps the listener list for subclasses, which call fireColorMapChanged after each edit.
 */
package com.daltevex.colormap;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener handling shared by the mutable colour maps.
 */
public abstract class AbstractMutableColorMap<N> implements MutableColorMap<N> {

    private final List<ColorMapListener> listeners = new ArrayList<>();

    @Override
    public void addColorMapListener(ColorMapListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeColorMapListener(ColorMapListener listener) {
        listeners.remove(listener);
    }

    protected void fireColorMapChanged() {
        ColorMapEvent event = new ColorMapEvent(this);
        // Iterating over a copy lets a listener add or remove listeners during the call without a
        // ConcurrentModificationException.
        for (ColorMapListener listener : new ArrayList<>(listeners)) {
            listener.colorMapChanged(event);
        }
    }
}
