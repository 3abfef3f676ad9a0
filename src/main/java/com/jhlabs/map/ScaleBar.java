/*
 * Draws a horizontal scale bar of alternating black and white segments, with a distance label
 * above each tick and a screen-to-map ratio below. It takes the map distance covered by 200
 * pixels, rounds it with MapMath.niceNumber to a tidy range and tick step, and resizes r to the
 * pixel width of that rounded range. Labels are formatted by the map's Unit. The font, colour and
 * stroke of g are changed and left that way.
 */
package com.jhlabs.map;

import com.jhlabs.map.geom.DRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * A simple class for drawing scale bars.
 */
public class ScaleBar {
    public static void drawScaleBar( Graphics2D g, Rectangle r, int nticks, MapPainter view ) {
        // Map units per pixel, so 200 pixels span max = 200*hScale map units.
        double hScale = 1/view.getPixelScale();
		double min = 0, max = 200*hScale;
        r.width = 200;
		double range = MapMath.niceNumber(max-min, false);
		double d = MapMath.niceNumber(range/(nticks-1), true);
		double graphmin = Math.floor(min/d)*d;
		double graphmax = Math.ceil(max/d)*d;
		int lastX = r.x;
		int i = 0;
        FontMetrics fontMetrics = g.getFontMetrics();
        Rectangle2D dr = new DRectangle( graphmin, 0, graphmax, 0 );
        // Width is recomputed from the rounded graphmax, so tick positions match the labelled
        // distances and not the first 200-pixel guess.
        r.width = (int)(graphmax/hScale);
        g.setFont( FontFactory.getFont( "sansserif", Font.PLAIN, 10 ) );
        g.setColor( Color.black );
        g.setStroke( new BasicStroke() );
        // The extra half step lets the loop still reach graphmax when repeated addition of d
        // drifts slightly below or above it.
        for ( double x = graphmin; x < graphmax+0.5*d; x += d ) {
			int tickX = r.x + (int)(r.width*(x-graphmin)/(graphmax-graphmin));
			// The second argument is true only for the last tick, where x+d passes graphmax+0.5*d.
			String text = view.getMap().getUnits().format(x, x+d > graphmax+0.5*d );
			// A segment is drawn from the previous tick to this one, so the first tick draws only
			// its label; even-numbered segments are solid black and odd ones white with a black
			// outline.
			if ( i != 0 ) {
				if ( (i & 1) == 0 ) {
					g.setColor( Color.black );
					g.fillRect( lastX, r.y, tickX-lastX, r.height );
				} else {
					g.setColor( Color.white );
					g.fillRect( lastX, r.y, tickX-lastX, r.height );
					g.setColor( Color.black );
					g.drawRect( lastX, r.y, tickX-lastX, r.height-1 );
				}
			}
			g.drawString( text, tickX - fontMetrics.stringWidth(text)/2, r.y-2 );
			lastX = tickX;
			i++;
		}
        Unit units = view.getMap().getUnits();
        double screenResolution = view.getResolution();
        double mapDistance = units.toBase(dr.getWidth());
        // Pixels divided by resolution give inches, and 0.0254 turns inches into metres.
        double screenDistance = r.width/screenResolution*0.0254;
        // Both distances are divided by the smaller, so it becomes 1 and the label reads, for
        // example, 1:50000 after truncation to int.
        double min2 = Math.min(mapDistance, screenDistance);
        mapDistance/=min2;
        screenDistance/=min2;
        String text = (int)screenDistance + ":" + (int)mapDistance;
        g.drawString( text, (int)r.getCenterX()-fontMetrics.stringWidth( text )/2, r.y+18 );
    }
}
