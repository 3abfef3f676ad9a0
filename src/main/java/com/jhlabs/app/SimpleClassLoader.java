package com.jhlabs.app;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 * The class loader for plugins: it sees the application's classes and the jar files of a plugins folder.
 */
public class SimpleClassLoader extends URLClassLoader {

    /**
     * The loader the application made; beans named in saved maps and the config are loaded through it.
     */
    public static ClassLoader ourLoader;

    public SimpleClassLoader(File folder, ClassLoader parent) {
        super(jarsIn(folder), parent);
    }

    private static URL[] jarsIn(File folder) {
        Vector urls = new Vector();
        File[] files = folder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().toLowerCase().endsWith(".jar")) {
                    try {
                        urls.add(files[i].toURI().toURL());
                    } catch (MalformedURLException e) {
                    }
                }
            }
        }
        return (URL[])urls.toArray(new URL[urls.size()]);
    }
}
