/*
 * Formats and parses longitude and latitude through one lazily built AngleFormat, and moves the
 * sign into a hemisphere letter on output.
 */
package com.jhlabs.map.coord;

import com.jhlabs.map.AngleFormat;
import com.jhlabs.map.CoordinateSystem;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.geom.DRectangle;

import java.awt.geom.Rectangle2D;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Longitude (x) and latitude (y) in degrees, written as degrees, minutes and seconds with a
 * hemisphere letter.
 */
public class LatLongCoordinateSystem extends CoordinateSystem {
    static final long serialVersionUID = -4265131617925413567L;

    /**
     * Transient, so it is null after deserialization and getAngleFormat builds it again.
     */
    private transient AngleFormat angleFormat;

    public LatLongCoordinateSystem() {
        name = "Latitude/Longitude";
    }

    private AngleFormat getAngleFormat() {
        if (angleFormat == null)
            angleFormat = new AngleFormat("D\u00b0M'S.F\"");
        return angleFormat;
    }

    public String getLabel(int axis) {
        // Any axis other than 0 or 1 gets the generic label.
        return axis == 0 ? "Longitude:" : axis == 1 ? "Latitude:" : "Position:";
    }

    protected String formatValue(int axis, double value) {
        // Axis 0 uses W/E and every other axis S/N; for example, -73.5 on axis 0 formats 73.5
        // followed by W.
        String hemisphere = axis == 0 ? (value < 0 ? "W" : "E") : (value < 0 ? "S" : "N");
        return getAngleFormat().format(Math.abs(value))+hemisphere;
    }

    protected double parseValue(int axis, String text) throws ParseException {
        ParsePosition pos = new ParsePosition(0);
        Number n = getAngleFormat().parse(text, pos);
        // Leftover text counts as an error. The error offset is the parser's error index, or where
        // it stopped if it set none.
        if (n == null || pos.getIndex() != text.length())
            throw new ParseException("Bad angle: "+text, pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex());
        return n.doubleValue();
    }

    public Rectangle2D getExtent() {
        // A new rectangle on each call, built from the world bounds.
        return new DRectangle(MapMath.WORLD_BOUNDS);
    }
}
