package com.jhlabs.app;

import java.util.Vector;

/**
 * A registry of PluginTypes and PluginSuites.
 */
public class PluginsRegistry {

    private Vector pluginTypes = new Vector();
    private Vector pluginSuites = new Vector();
    private PluginType noType = new PluginType("unknown", "Unknown");

    /**
     * add a new plugin type to the registry.
     */
    public PluginType registerType(String id, String description) {
        // Ids are not checked for duplicates. Registering the same id twice adds two entries, kept
        // in registration order.
        PluginType type = new PluginType(id, description);
        pluginTypes.addElement(type);
        return type;
    }

    /**
     * add a new plugin suite to the registry.
     */
    public PluginSuite registerSuite(String id, String description) {
        PluginSuite suite = new PluginSuite(id, description);
        pluginSuites.addElement(suite);
        return suite;
    }


    /**
     * get the vector of PluginTypes.
     */
    public Vector getPluginTypes() {
        // Returns the registry's own vector, so changes made by callers change the registry.
        return pluginTypes;
    }

    /**
     * get the vector of PluginSuite.
     */
    public Vector getPluginSuites() {
        return pluginSuites;
    }
}
