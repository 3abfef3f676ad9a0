package com.daltevex.application.cartoplot.worldwind;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.ExtrudedPolygon;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.ShapeAttributes;

import java.awt.Color;

/**
 * Polygon extruded to a height in the colour of its data row, which it keeps.
 */
public class Prism<Row> extends ExtrudedPolygon {

    private final Row row;

    /**
     * The colour's alpha becomes the opacity; a null colour keeps the default look.
     */
    public Prism(final Row row, final Iterable<? extends LatLon> outline, final double height, final Color color) {
        super(outline, height);
        this.row = row;
        if (color != null) {
            ShapeAttributes attrs = new BasicShapeAttributes();
            Material material = new Material(new Color(color.getRed(), color.getGreen(), color.getBlue()));
            attrs.setInteriorMaterial(material);
            attrs.setOutlineMaterial(new Material(material.getDiffuse().darker()));
            attrs.setInteriorOpacity(color.getAlpha() / 255.0);
            attrs.setOutlineOpacity(color.getAlpha() / 255.0);
            setCapAttributes(attrs);
            setSideAttributes(attrs);
        }
    }
}
