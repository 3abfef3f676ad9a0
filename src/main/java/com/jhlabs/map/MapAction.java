/*
 * Gives actions the map-specific versions of the application, document, controller and window they
 * inherit, by casting the generic ones. Subclasses use these accessors to reach the current Map
 * and its view; getMap and getMapView return null, rather than throwing, when no document or
 * window is present.
 */
package com.jhlabs.map;

import com.jhlabs.app.ApplicationAction;

import java.util.ResourceBundle;

/**
 * Base class for actions that work on a map document and its window.
 */

public abstract class MapAction extends ApplicationAction {

    /**
     * Constructor
     */
    public MapAction(String name) {
        super(name);
    }

    public MapAction(String name, ResourceBundle b, String iconName) {
        super(name, b, iconName);
    }

    public MapApplication getMapApplication() {
        return (MapApplication) getApplication();
    }

    public MapDocument getMapDocument() {
        return (MapDocument) getDocument();
    }

    public Map getMap() {
        try {
            // A NullPointerException during this chain, such as when there is no current document,
            // is caught below so callers receive null instead.
            return ((MapDocument) getDocument()).getMap();
        } catch (NullPointerException e) {
            return null;
        }
    }

    public MapController getMapController() {
        return (MapController) getController();
    }

    public MapWindow getMapWindow() {
        return (MapWindow) getDocumentWindow();
    }

    public MapView getMapView() {
        try {
            // As in getMap, a missing window ends in null rather than an exception.
            return ((MapWindow) getDocumentWindow()).getMapView();
        } catch (NullPointerException e) {
            return null;
        }
    }
}
