package com.jhlabs.app;

/**
 * Basic interface for plug-ins in a com.jhlabs.app application.
 */
public interface Plugin {

    /**
     * Startup the plugin.
     */
    public void startup();

    /**
     * ShutDown the plugin.
     */
    public void shutdown();
}
