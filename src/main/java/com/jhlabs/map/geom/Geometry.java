package com.jhlabs.map.geom;

import java.awt.Shape;
import java.io.Serializable;

/**
 * The interface every feature geometry implements: a Shape in map units with editable handles.
 */
public interface Geometry extends Shape, Cloneable, Serializable {

    public Object clone();

    /**
     * Returns a new point (a copy) that stands for the geometry, e.g. as a rotation pivot.
     */
    public DPoint getReferencePoint();

    public void transform(DTransform t);

    public String getType();

    /**
     * Returns a simpler geometry of the same outline, or null if there is nothing to simplify.
     */
    public Geometry simplify();

    public int getNumHandles();

    /**
     * Returns a copy of the given handle's position.
     */
    public DPoint getHandlePoint(int handle);

    public void setHandlePoint(int handle, double x, double y);
}
