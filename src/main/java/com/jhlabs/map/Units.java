/*
 * Fixed Unit instances, each sized in metres, with name lookup and with conversion done through
 * metres.
 */
package com.jhlabs.map;

/**
 * The known units of length, and lookup and conversion between them.
 */
public class Units {
    public final static Unit MILLIMETRES = new Unit("millimetre", "millimetres", "mm", 0.001);
    public final static Unit CENTIMETRES = new Unit("centimetre", "centimetres", "cm", 0.01);
    public final static Unit METRES = new Unit("metre", "metres", "m", 1);
    public final static Unit KILOMETRES = new Unit("kilometre", "kilometres", "km", 1000);
    public final static Unit INCHES = new Unit("inch", "inches", "in", 0.0254);
    public final static Unit FEET = new Unit("foot", "feet", "ft", 0.3048);
    public final static Unit YARDS = new Unit("yard", "yards", "yd", 0.9144);
    public final static Unit MILES = new Unit("mile", "miles", "mi", 1609.344);
    public final static Unit NAUTICAL_MILES = new Unit("nautical mile", "nautical miles", "nmi", 1852);
    public final static Unit DEGREES = new DegreeUnit();

    /**
     * The search order of findUnits; the first unit that matches wins.
     */
    public final static Unit[] units = {
        MILLIMETRES, CENTIMETRES, METRES, KILOMETRES, INCHES, FEET, YARDS, MILES, NAUTICAL_MILES, DEGREES
    };

    /**
     * Finds a unit by name, plural, abbreviation or toString, ignoring case and the spelling
     * "meter"; returns null if none matches.
     */
    public static Unit findUnits(String name) {
        if (name == null)
            return null;
        // Only the spelling changes: "Kilometers" becomes "Kilometres", which then matches
        // KILOMETRES by its plural, since case is ignored later.
        name = name.trim().replaceAll("(?i)meter", "metre");
        for (int i = 0; i < units.length; i++)
            if (units[i].isNamed(name) || units[i].toString().equalsIgnoreCase(name))
                return units[i];
        return null;
    }

    public static double convert(double value, Unit from, Unit to) {
        // A null unit leaves the value unchanged rather than failing.
        if (from == null || to == null || from == to)
            return value;
        // Goes through metres: 1 mile is 1609.344 m, which is 1.609344 km.
        return to.fromBase(from.toBase(value));
    }
}
