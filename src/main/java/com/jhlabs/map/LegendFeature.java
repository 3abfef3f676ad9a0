/*
 * Draws a map legend inside its rectangle geometry: a black title bar, then one 18-pixel row per
 * style from the map's styles model, each with a 24 by 16 swatch and the style's text.
 * getPreferredSize measures the same layout, fonts, margins and row pitch, so a box of that size
 * fits the rows. ghost and transform move one grab handle of the rectangle. write saves the
 * feature as a legend object with its base attributes.
 */
package com.jhlabs.map;

import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.swing.VectorListModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

public class LegendFeature extends BasicFeature {

	/**
	 * An icon to draw the style info in a legend
	 */
	class StyleIcon implements Icon {
		private FeatureStyle style;
		
		public StyleIcon( FeatureStyle style ) {
			this.style = style;
		}
		
		/**
		 * Draws only the first available of these: symbol, fill (with an optional outline),
		 * stroked sample line, or sample text. A style with none of them paints nothing.
		 */
		public void paintIcon( Component c, Graphics g, int x, int y ) {
			Graphics2D g2d = (Graphics2D)g;
			
			if ( style.getSymbol() != null ) {
				Symbol symbol = style.getSymbol();
				// Centres the symbol on the cell centre (x+12, y+8). For example, a 10 by 6 symbol
				// is drawn at (x+7, y+5).
				symbol.paintSymbol( c, g, x+12-symbol.getSymbolWidth()/2, y+8-symbol.getSymbolHeight()/2 );
			}
            else if ( style.fillColor != null ) {
				g2d.setPaint( style.fillColor );
				g.fillRect( x, y+1, 24, 14 );
				if ( style.strokeColor != null ) {
					g2d.setPaint( style.strokeColor );
					// The outline is one pixel smaller than the fill, so the pen stays on the
					// filled area.
					g.drawRect( x, y+1, 23, 13 );
				}
			}
			else if ( style.strokeColor != null ) {
				g2d.setPaint( style.strokeColor );
				// style.dash indexes FeatureStyle.dashStyles; miter limit 10, dash phase 0.
				BasicStroke bs = new BasicStroke( style.lineWidth, style.lineCap, style.lineJoin, 10, FeatureStyle.dashStyles[ style.dash ], 0 );
				g2d.setStroke( bs );
				paintLine( g, x, y );
				// Restores the default stroke so that later rows and labels are not drawn wide or
				// dashed.
				g2d.setStroke( new BasicStroke() );
			}
			else if ( style.textColor != null ) {
				Font font = g.getFont();
				g2d.setPaint( style.textColor );
				g.setFont( style.font );
				g.drawString( "Abc", x, y+12 );
				g.setFont( font );
			}
		}
		
		/**
		 * Zigzag across the cell, so cap, join and dash are visible.
		 */
		private void paintLine( Graphics g, int x, int y ) {
			g.drawLine( x+2, y+9, x+8, y+1 );
			g.drawLine( x+8, y+1, x+16, y+14 );
			g.drawLine( x+16, y+14, x+20, y+7 );
		}
		
		public int getIconWidth() {
			return 24;
		}
		
		public int getIconHeight() {
			return 16;
		}
	}
	
	/**
	 * paint and getPreferredSize use the same fonts, so measured widths match what is drawn.
	 */
	private static final Font titleFont = new Font( "SansSerif", Font.BOLD, 14 );
	private static final Font legendFont = new Font( "SansSerif", Font.PLAIN, 14 );
	
	public LegendFeature() {
	}

	public LegendFeature( DRectangle geometry, FeatureStyle style ) {
		super( geometry, style );
	}
	
	/**
	 * Moves the handle on a copy of the rectangle and draws that copy in view coordinates, leaving
	 * the geometry itself unchanged.
	 */
	public void ghost( Graphics2D g, MapPainter view, AffineTransform t, int handle ) {
		DRectangle r = new DRectangle( (Rectangle2D)super.geometry );
		DPoint p = GrabHandle.getHandle( handle, r );
		t.transform( p, p );
		GrabHandle.setHandle( handle, p.x, p.y, r );
		g.draw( view.transform( r ) );
	}
	
	/**
	 * Moves the handle on the geometry itself.
	 */
	public void transform( AffineTransform t, int handle ) {
		DPoint p = GrabHandle.getHandle( handle, (Rectangle2D)super.geometry );
		t.transform( p, p );
		GrabHandle.setHandle( handle, p.x, p.y, (Rectangle2D)super.geometry );
	}

	/**
	 * Draws with fixed colours; the style and overrideColor arguments are not used.
	 */
	public void paint( Graphics2D g, MapPainter view, FeatureStyle style, Color overrideColor ) {
		Rectangle2D r = getBounds();
		g.setColor( Color.white );
		g.fill( r );
		g.setColor( Color.black );
		g.draw( r );

		VectorListModel v = view.getMap().getStylesModel();
		int rows = v.size();
        int topMargin = 23;
        int bottomMargin = 10;
        int leftMargin = 10;
        int rightMargin = 10;
        
		// Title
		g.setColor( Color.black );
		// The title bar is 18 pixels high, and (ascent - descent) / 2 centres the text on its
		// middle row, minY + 9.
		g.fill( new DRectangle( r.getMinX(), r.getMinY(), r.getWidth(), 18 ) );
		g.setColor( Color.white );
            String s = "Legend";
			g.setFont( titleFont );
			FontMetrics fontMetrics = g.getFontMetrics();
            g.drawString( s, (int)r.getCenterX() - fontMetrics.stringWidth( s )/2,
                                (int)r.getMinY() + 9 + (fontMetrics.getAscent()-fontMetrics.getDescent())/2 );

		// Rules
		g.setFont( legendFont );
		fontMetrics = g.getFontMetrics();
		Shape saveClip = g.getClip();
		// Rows that overflow the box are cut off at its edge; the earlier clip is restored after
		// the loop.
		g.clip( r );

		// Rows start 23 pixels below the top, clear of the title bar, and 10 pixels in from the
		// left.
		int x = (int)r.getMinX()+leftMargin, y = (int)r.getMinY()+topMargin;
		for ( int i = 0; i < rows; i++ ) {
			FeatureStyle fs = (FeatureStyle)v.elementAt( i );
			new StyleIcon( fs ).paintIcon( view.getComponent(), g, x, y );
			g.setColor( Color.black );
			// The label sits 26 pixels right of the swatch (24 for the icon plus a 2-pixel gap)
			// and is centred on the row's middle, y+8.
			g.drawString( fs.toString(),
				x+26,
				y+8 + (fontMetrics.getAscent()-fontMetrics.getDescent())/2 );
			y += 18;
		}
		g.setClip( saveClip );
	}
	
	/**
	 * Width is the widest of the title and the labels plus 26, plus both side margins. Height is
	 * 31 plus 18 per row; three styles give 85. Leaves g set to legendFont.
	 */
	public Dimension getPreferredSize( Graphics2D g, Map map ) {
		VectorListModel v = map.getStylesModel();
		int rows = v.size();
        int topMargin = 23;
        int bottomMargin = 10;
        int leftMargin = 10;
        int rightMargin = 10;
        
		int width = 0, height = 0;
		
		// Title
        String s = "Legend";
		g.setFont( titleFont );
		FontMetrics fontMetrics = g.getFontMetrics();
		width = Math.max( width, fontMetrics.stringWidth( s ) );

		// Rules
		g.setFont( legendFont );
		fontMetrics = g.getFontMetrics();
		int y = topMargin + 8;
		for ( int i = 0; i < rows; i++ ) {
			FeatureStyle fs = (FeatureStyle)v.elementAt( i );
			width = Math.max( width,
				fontMetrics.stringWidth( fs.toString() ) + 26 );
			y += 18;
		}
		width += leftMargin + rightMargin;
		height = y;
		return new Dimension( width, height );
	}

	public String getType() {
		return "Legend";
	}

	public void write( MapWriter out ) {
		out.startObject( "legend" );
		writeAttributes( out );
		out.endObject();
	}
}
