// Stands in for a class of com.sun.glf.goodies, an old vendor sample package that no registry
// serves; written from the calls the layer effects make.
package com.sun.glf.goodies;

/**
 * How a lit surface reflects light: its diffuse and specular strengths and shininess; a metallic
 * surface tints its highlights with its own colour.
 */
public final class LitSurfaceType {
    public static final LitSurfaceType NORMAL = new LitSurfaceType("Normal", 1.0, 0.2, 8, false);
    public static final LitSurfaceType MATTE = new LitSurfaceType("Matte", 1.0, 0.0, 1, false);
    public static final LitSurfaceType SHINY = new LitSurfaceType("Shiny", 0.9, 0.6, 40, false);
    public static final LitSurfaceType METALLIC = new LitSurfaceType("Metallic", 0.8, 0.5, 15, true);

    /**
     * All types, in the order of their saved index.
     */
    public static final LitSurfaceType[] enumValues = { NORMAL, MATTE, SHINY, METALLIC };

    final double diffuse, specular;
    final int shininess;
    final boolean metallic;
    private final String name;

    private LitSurfaceType(String name, double diffuse, double specular, int shininess, boolean metallic) {
        this.name = name;
        this.diffuse = diffuse;
        this.specular = specular;
        this.shininess = shininess;
        this.metallic = metallic;
    }

    public String toString() {
        return name;
    }
}
