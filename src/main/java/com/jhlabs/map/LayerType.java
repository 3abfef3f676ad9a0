/*
 * Names a kind of layer for the new-layer dialog and creates layers of that kind from a class
 * name, first as a bean through the application's class loader and, if that fails, by plain
 * reflection.
 */
package com.jhlabs.map;

import com.jhlabs.app.Application;

import java.beans.Beans;

public class LayerType {
    public LayerType(String name, String beanName) {
        this.name = name;
        this.beanName = beanName;
    }

    public String getName() {
        return name;
    }

    @Override
	public String toString() {
        return name;
    }

    public Layer createLayer(Application application) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Any failure here is swallowed so the reflective fallback below gets a try; only that
        // fallback's exceptions reach the caller.
        try {
            return (Layer)Beans.instantiate(application.getClassLoader(), beanName);
        }
        catch (Exception e) {
        }
        return (Layer)Class.forName(beanName).newInstance();
    }

    private String name;
    private String beanName;
}
