package com.jhlabs.map;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A unit of length, with its size in metres, names and abbreviation for formatting and parsing.
 */
public class Unit implements Serializable {
    static final long serialVersionUID = -6704954923429734628L;

    protected String name;
    protected String plural;
    protected String abbreviation;
    protected double value;

    private static final DecimalFormat numberFormat = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.US));

    /**
     * @param value the size of one unit in metres
     */
    public Unit(String name, String plural, String abbreviation, double value) {
        this.name = name;
        this.plural = plural;
        this.abbreviation = abbreviation;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public double toBase(double n) {
        return n*value;
    }

    public double fromBase(double n) {
        return n/value;
    }

    public String format(double n) {
        return format(n, true);
    }

    /**
     * Formats n, followed by the abbreviation if abbrev is set.
     */
    public String format(double n, boolean abbrev) {
        String s;
        synchronized (numberFormat) {
            s = numberFormat.format(n);
        }
        return abbrev ? s+" "+abbreviation : s;
    }

    /**
     * Parses a number, optionally followed by this unit's abbreviation or name.
     */
    public double parse(String s) throws NumberFormatException {
        s = s.trim();
        String lower = s.toLowerCase();
        String[] suffixes = { plural, name, abbreviation };
        for (int i = 0; i < suffixes.length; i++)
            if (lower.endsWith(suffixes[i].toLowerCase())) {
                s = s.substring(0, s.length()-suffixes[i].length()).trim();
                break;
            }
        return Double.parseDouble(s);
    }

    /**
     * Tests whether s names this unit (name, plural or abbreviation, any case).
     */
    public boolean isNamed(String s) {
        return s.equalsIgnoreCase(name) || s.equalsIgnoreCase(plural) || s.equalsIgnoreCase(abbreviation.trim());
    }

    public String toString() {
        return plural.substring(0, 1).toUpperCase()+plural.substring(1);
    }
}
