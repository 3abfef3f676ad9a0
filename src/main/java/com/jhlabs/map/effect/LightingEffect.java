/*
 * Lights a layer's image with one directional light over a surface whose relief can come from a
 * blurred copy of the image. applyEffect optionally blurs the image into an elevation map, then
 * builds a lit surface from the ambient level, the surface type and that map. It adds the light
 * and filters the image through a LightOp.
 */
package com.jhlabs.map.effect;

import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.sun.glf.goodies.DirectionalLight;
import com.sun.glf.goodies.ElevationMap;
import com.sun.glf.goodies.GaussianKernel;
import com.sun.glf.goodies.LightOp;
import com.sun.glf.goodies.LitSurface;
import com.sun.glf.goodies.LitSurfaceType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

public class LightingEffect extends AbstractLayerEffect {
    protected int lightDirection = 225;
    protected int bevelRadius = 3;
    protected int bevelHeight = 5;
    /**
     * Index into LitSurfaceType.enumValues, so it must lie within that array's bounds.
     */
    protected int litSurfaceType = 3;
    protected Color lightColor = Color.white;
    protected double ambient = 0.8;

    public LightingEffect() {
    }

    public BufferedImage applyEffect( Graphics g, BufferedImage image, MapPainter view ) {
        ElevationMap em = null;
        // A zero radius or height skips the blur, and the surface is then built with a null
        // elevation map.
        if ( bevelRadius != 0 && bevelHeight != 0) {
            GaussianKernel kernel = new GaussianKernel(bevelRadius);
            Kernel[] k = kernel.separateKernel();
            BufferedImageOp op = new ConvolveOp(k[0], ConvolveOp.EDGE_NO_OP, null);
            BufferedImage blurredImage = op.filter(image, null);
            op = new ConvolveOp(k[1], ConvolveOp.EDGE_NO_OP, null);
            blurredImage = op.filter(blurredImage, null);
            // The sign of bevelHeight becomes the boolean flag and its magnitude the height, so -5
            // and 5 give the same height with the flag flipped.
            em = new ElevationMap(blurredImage, bevelHeight > 0, Math.abs(bevelHeight));
        }
        LitSurface surface = new LitSurface(ambient, LitSurfaceType.enumValues[litSurfaceType], em);
        double dir = Math.toRadians(lightDirection);
        // Degrees become a light vector of (cos, sin, 1): the default of 225 gives about (-0.71,
        // -0.71, 1), with intensity 1.0 and lightColor.
        DirectionalLight light = new DirectionalLight(new double[] { Math.cos(dir), Math.sin(dir), 1 }, 1.0, lightColor);
        surface.addLight(light);
        LightOp op = new LightOp(surface);
        return op.filter(image, null);
	}

    public void setLightDirection(int lightDirection) {
        this.lightDirection = lightDirection;
    }

    public int getLightDirection() {
        return lightDirection;
    }

    public void setBevelRadius(int bevelRadius) {
        this.bevelRadius = bevelRadius;
    }

    public int getBevelRadius() {
        return bevelRadius;
    }

    public void setBevelHeight(int bevelHeight) {
        this.bevelHeight = bevelHeight;
    }

    public int getBevelHeight() {
        return bevelHeight;
    }

    public void setLightColor(Color lightColor) {
        this.lightColor = lightColor;
    }

    public Color getLightColor() {
        return lightColor;
    }

    public void setLitSurfaceType(int litSurfaceType) {
        this.litSurfaceType = litSurfaceType;
    }

    public int getLitSurfaceType() {
        return litSurfaceType;
    }

    public void setAmbient(double ambient) {
        this.ambient = ambient;
    }

    public double getAmbient() {
        return ambient;
    }

    public Component getCustomizer() {
        return new LightingEffectCustomizer();
    }

    /**
     * The override only calls the base version, so no lighting settings are added to what the base
     * writes.
     */
    public void writeAttributes( MapWriter out ) {
        super.writeAttributes( out );
    }

    public void write( MapWriter out ) {
        out.startObject( "lighting-effect" );
        writeAttributes( out );
        out.endObject();
    }

    public String toString() {
        return "Lighting";
    }
}
