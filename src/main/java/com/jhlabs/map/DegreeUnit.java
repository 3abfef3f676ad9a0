package com.jhlabs.map;

/**
 * Degrees of arc as a unit of length along the Earth's surface, formatted as degrees, minutes
 * and seconds.
 */
public class DegreeUnit extends Unit {
    static final long serialVersionUID = 1937495187235698465L;

    private static final AngleFormat format = new AngleFormat("D\u00b0M'S.F\"");

    public DegreeUnit() {
        super("degree", "degrees", "\u00b0", 6.3710087714E06*Math.PI/180);
    }

    public String format(double n, boolean abbrev) {
        synchronized (format) {
            return format.format(n);
        }
    }

    public double parse(String s) throws NumberFormatException {
        Number n;
        synchronized (format) {
            n = format.parse(s, null);
        }
        if (n == null)
            throw new NumberFormatException("Bad angle: "+s);
        return n.doubleValue();
    }
}
