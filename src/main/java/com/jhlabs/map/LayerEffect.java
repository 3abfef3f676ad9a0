/*
 * Describes an effect applied to a layer's rendered image that can be cloned, edited through a
 * customizer and written out.
 */
package com.jhlabs.map;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * A layer effect e.g. drop shadow, blur
 */
public interface LayerEffect extends Cloneable {
	
	public Object clone();
	
	public BufferedImage applyEffect(Graphics g, BufferedImage layer, MapPainter painter);
	
	public boolean compositeSeparately();
	
	public Component getCustomizer();
	
	public void write(MapWriter out);
}
