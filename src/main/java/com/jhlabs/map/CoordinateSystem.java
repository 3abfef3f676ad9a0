package com.jhlabs.map;

import com.jhlabs.map.coord.LatLongCoordinateSystem;
import com.jhlabs.map.coord.RectangularCoordSys;
import com.jhlabs.map.geom.DPoint;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

/**
 * A way of writing and reading map positions, either as an x and a y value or as a single grid
 * reference, with conversion to and from base (map) coordinates.
 */
public abstract class CoordinateSystem implements Serializable, Cloneable {
    static final long serialVersionUID = 5316498214539712307L;

    public final static CoordinateSystem LAT_LONG = new LatLongCoordinateSystem();
    public final static CoordinateSystem RECTANGULAR = new RectangularCoordSys();

    protected String name;

    private static final DecimalFormat numberFormat = new DecimalFormat("0.######", new DecimalFormatSymbols(Locale.US));

    /**
     * Finds a coordinate system by the text its toString gives: one of the two built-in ones or
     * one registered with the application. Returns null (rectangular) if none matches.
     */
    public static CoordinateSystem findCoordinateSystem(String name) {
        if (name == null)
            return null;
        if (name.equals(LAT_LONG.toString()))
            return LAT_LONG;
        if (name.equals(RECTANGULAR.toString()))
            return RECTANGULAR;
        MapApplication application = MapApplication.getInstance();
        if (application != null && application.getCoordinateSystems() != null) {
            List list = application.getCoordinateSystems();
            for (int i = 0; i < list.size(); i++)
                if (name.equals(list.get(i).toString()))
                    return (CoordinateSystem)list.get(i);
        }
        return null;
    }

    /**
     * Converts p in place from one system to another through base coordinates and returns it. A
     * null system stands for base coordinates.
     */
    public static DPoint convert(DPoint p, CoordinateSystem from, CoordinateSystem to) {
        if (from != null)
            p.setLocation(from.toBase(p));
        if (to != null)
            p.setLocation(to.fromBase(p));
        return p;
    }

    public String getName() {
        return name != null ? name : toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * The label for axis 0 (x), 1 (y) or 2 (single grid reference).
     */
    public String getLabel(int axis) {
        return axis == 0 ? "X:" : axis == 1 ? "Y:" : "Grid Reference:";
    }

    public boolean isSingleGridReference() {
        return false;
    }

    /**
     * Formats one value of a position: axis 0 gives x, 1 gives y and 2 the whole position.
     */
    public String format(int axis, double x, double y) {
        if (axis == 2)
            return format(x, y, true);
        return formatValue(axis, axis == 0 ? x : y);
    }

    /**
     * Formats a single value for axis 0 or 1, here as a plain number.
     */
    protected String formatValue(int axis, double value) {
        synchronized (numberFormat) {
            return numberFormat.format(value);
        }
    }

    /**
     * Parses a single value for axis 0 or 1, here a plain number.
     */
    protected double parseValue(int axis, String text) throws ParseException {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new ParseException("Bad number: "+text, 0);
        }
    }

    public String format(Point2D p) {
        return format(p.getX(), p.getY(), true);
    }

    /**
     * Formats a position as "x, y"; without abbrev each value is preceded by its label.
     */
    public String format(double x, double y, boolean abbrev) {
        if (abbrev)
            return formatValue(0, x)+", "+formatValue(1, y);
        return getLabel(0)+" "+formatValue(0, x)+", "+getLabel(1)+" "+formatValue(1, y);
    }

    /**
     * Parses a position written as two values separated by a comma, as format writes it.
     */
    public DPoint parse(String s) throws ParseException {
        int comma = s.indexOf(',');
        if (comma < 0)
            throw new ParseException("Two values separated by a comma expected: "+s, 0);
        return parse(stripLabel(0, s.substring(0, comma)), stripLabel(1, s.substring(comma+1)));
    }

    private String stripLabel(int axis, String s) {
        s = s.trim();
        String label = getLabel(axis);
        return s.startsWith(label) ? s.substring(label.length()) : s;
    }

    public DPoint parse(String x, String y) throws ParseException {
        return new DPoint(parseValue(0, x.trim()), parseValue(1, y.trim()));
    }

    /**
     * Returns p in base coordinates; here they are the same.
     */
    public DPoint toBase(DPoint p) {
        return p;
    }

    public DPoint fromBase(DPoint p) {
        return p;
    }

    /**
     * The system this one is based on, or null if it is a base system itself.
     */
    public CoordinateSystem getBaseCoordinateSystem() {
        return null;
    }

    /**
     * The area the system covers, or null if unbounded.
     */
    public Rectangle2D getExtent() {
        return null;
    }

    /**
     * Systems of the same class and name are equal, so a copy selects its original in a list.
     */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && String.valueOf(o.toString()).equals(String.valueOf(toString()));
    }

    public int hashCode() {
        return String.valueOf(toString()).hashCode();
    }

    public String toString() {
        return name;
    }
}
