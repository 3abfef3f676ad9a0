/*
 * Paints a preview of one FeatureStyle on a fixed sample shape inside a framed background. It
 * fills and strokes a closed polygon, paints the style's symbol at x 180 and mid-height, and
 * writes "Abc" at x 200 when both a font and a text colour are set. setStyle stores the style and
 * repaints; a null style leaves only the frame.
 */
package com.jhlabs.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JComponent;

class StyleSample extends JComponent
{
	private FeatureStyle style;
	
	//---------------------------------------------------------
	public Dimension getPreferredSize() {
		return new Dimension(240, 80);
	}
	
	//---------------------------------------------------------
	public void paintComponent(Graphics g) {
		Dimension size = getSize();
		Polygon poly = new Polygon();
		poly.addPoint( 10, 40 );
		poly.addPoint( 50, 10 );
		poly.addPoint( 130, 30 );
		poly.addPoint( 80, 50 );
		poly.addPoint( 40, 70 );
		// The closing point repeats the first so the outline is explicitly closed.
		poly.addPoint( 10, 40 );
		
		g.setColor(getBackground());
		g.fillRect(0, 0, size.width, size.height);
		g.draw3DRect(0, 0, size.width-1, size.height-1, false);
		g.setColor(Color.black);
		g.drawRect(1, 1, size.width-3, size.height-3);
	
		if (style != null) {
			Paint paint;
			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			
			if ((paint = style.getFillPaint()) != null) {
				g2d.setPaint(paint);
				g2d.fillPolygon(poly);
			}
			
			if ((paint = style.getStrokePaint()) != null) {
				// The stroke is requested at scale 1.0, so the sample shows the line at its
				// unscaled width.
				Stroke bs = style.getStroke( 1.0 );
				g2d.setStroke(bs);
				g2d.setPaint(paint);
				g2d.drawPolygon(poly);
			}
				
			if (style.getSymbol() != null) {
				g2d.setStroke( new BasicStroke() );
				g2d.setPaint( style.getSymbolPaint() );
				style.getSymbol().paintSymbol(this, g, 180, size.height/2);
			}
			
			if (style.font != null && style.textColor != null) {
				g2d.setPaint(style.textColor);
				g2d.setFont(style.font);
				g2d.drawString( "Abc", 200, size.height*2/3);
			}
		}
	}
	
	//---------------------------------------------------------
	public void setStyle(FeatureStyle style) {
		this.style = style;
		repaint();
	}
	
};
