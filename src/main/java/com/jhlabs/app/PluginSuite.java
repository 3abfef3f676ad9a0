package com.jhlabs.app;

import java.util.Vector;

/**
 * A named group of plugins that are installed together.
 */
public class PluginSuite extends Vector {
    private String id;
    private String description;

    public PluginSuite(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
