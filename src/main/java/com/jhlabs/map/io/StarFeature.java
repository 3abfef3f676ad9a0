/*
 * Point feature for one star. It draws lines to earlier stars of its constellation, an optional
 * name label and a dot whose size and color follow its magnitude. Stars built by the catalog
 * parser hold their constellation directly. A star restored from a map file holds only the
 * constellation's name, and the constellation is rebuilt from the layer when the star is first
 * painted. write emits a "star" object carrying magnitude, name, constellation name, index and
 * links.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.jhlabs.map.PointFeature;
import com.jhlabs.map.geom.DPoint;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Enumeration;

/**
 * This class represents a single star in the sky.
 */
public class StarFeature extends PointFeature {
	
	static final long serialVersionUID = -8618287352913626114L;
	private float magnitude;
	private String name;
	private Constellation constellation;
	private int index;
	/**
	 * Offsets from index into the constellation's list; for example, index 5 with link -2 points
	 * to star 2.
	 */
	private int[] links;
	
	/**
	 * Used only while constellation is null, which happens for a star filled in through setters.
	 */
	private String constellationName;

	public StarFeature() {
	}

	public StarFeature( DPoint point, FeatureStyle style, float magnitude, String name, Constellation constellation, int index, int[] links ) {
		super(point, style);
		this.magnitude = magnitude;
		this.name = name;
		this.constellation = constellation;
		this.index = index;
		this.links = links;
	}
	
	public void paint( Graphics2D g, MapPainter view, FeatureStyle style, Color color ) {
		DPoint pt = new DPoint( getPoint() );
		DPoint sp = new DPoint(0,0);
		view.transform( pt, sp );
		
		// Dot diameter is the magnitude truncated, so 3.7 gives 3 with a half-width of 1, and
		// magnitudes below 1 give no dot.
		int r = (int)magnitude;
		int r2 = r/2;
		int cx = (int)sp.x;
		int cy = (int)sp.y;
		if ( constellation == null )
			findConstellation();
		// Link lines use the override color when one is given, otherwise gray.
		g.setColor( color != null ? color : Color.gray );
		for ( int i = 0; i < links.length; i++ ) {
			// Only negative offsets are drawn, so a pair of stars that list each other gets one
			// line, drawn from the later star.
			if ( links[i] < 0 ) {
				int index = this.index + links[i];
				if ( index >= 0 ) {	// if negative, don't draw it
					StarFeature star = (StarFeature)constellation.stars.elementAt(index);
					pt.x = star.getPoint().getX();
					pt.y = star.getPoint().getY();
					view.transform( pt, sp );
					int cx2 = (int)sp.x;
					int cy2 = (int)sp.y;
					g.drawLine( cx, cy, cx2-r2, cy2 );
				}
			}
		}
		
		// A label is drawn only when the style has a font, and it starts at the star's own screen
		// point.
		Font font = style.getFont();
		if ( font != null ) {
			g.setColor( Color.black );
			g.setFont( font );
			g.drawString( name, cx, cy );
		}
		// Hue runs through a full cycle every 5 magnitudes, so 2.5 gives hue 0.5 at half
		// brightness; the dot is drawn last so it covers the line ends and the label.
		g.setColor( Color.getHSBColor(magnitude/5, 1, 0.5f) );
		g.fillOval( cx-r2, cy-r2, r, r );
	}

	/**
	 * A star read from a map file knows only its constellation's name: the constellation is
	 * gathered again from the stars of that name in its layer, in layer order.
	 */
	private void findConstellation() {
		Constellation c = new Constellation( constellationName );
		for ( Enumeration e = getLayer().getFeatures(); e.hasMoreElements(); ) {
			Object o = e.nextElement();
			// String.valueOf makes two null names compare equal. This star passes the test too, so
			// it gets the new constellation, and list positions follow layer order, which the link
			// offsets rely on.
			if ( o instanceof StarFeature && String.valueOf( constellationName ).equals( String.valueOf( ((StarFeature)o).getConstellationName() ) ) ) {
				((StarFeature)o).constellation = c;
				c.stars.addElement( o );
			}
		}
	}

	public void setMagnitude( float magnitude ) { this.magnitude = magnitude; }
	public float getMagnitude() { return magnitude; }
	public void setName( String name ) { this.name = name; }
	public String getName() { return name; }
	public void setIndex( int index ) { this.index = index; }
	public int getIndex() { return index; }
	public void setLinks( int[] links ) { this.links = links; }
	public int[] getLinks() { return links; }
	public void setConstellationName( String constellationName ) { this.constellationName = constellationName; }
	/**
	 * Prefers the name on the constellation object, so a star keeps its name after
	 * findConstellation has run.
	 */
	public String getConstellationName() { return constellation != null ? constellation.name : constellationName; }

	public void write( MapWriter out ) {
		out.startObject( "star" );
		writeAttributes( out );
		out.endObject();
	}

	public void writeAttributes( MapWriter out ) {
		super.writeAttributes( out );
		out.writeAttribute( "magnitude", magnitude );
		out.writeAttribute( "name", name );
		out.writeAttribute( "constellationName", getConstellationName() );
		out.writeAttribute( "index", index );
		out.writeAttribute( "links", links );
	}
}
