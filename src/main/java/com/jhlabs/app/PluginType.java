package com.jhlabs.app;

import java.util.Vector;

/**
 * A kind of plugin (importers, tools, ...): the list of the registered plugins of that kind.
 */
public class PluginType extends Vector {
    private String id;
    private String description;

    public PluginType(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
