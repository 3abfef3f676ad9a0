package com.jhlabs.map.gaz;

/**
 * A place found in a gazetteer: its name and its position (x = longitude, y = latitude, degrees).
 */
public class GazetteerEntry {
    public String name;
    public double x, y;

    public GazetteerEntry( String name, double x, double y ) {
        this.name = name;
        this.x = x;
        this.y = y;
    }

    public String toString() {
        return name;
    }
}
