package com.jhlabs.map.symbol;

import com.jhlabs.map.Symbol;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A symbol set whose symbol n is the glyph of character n of a font.
 */
public class FontSymbolSet implements SymbolSet {
	private static final float SIZE = 16;
	private String name;
	private Font font;
	private Symbol[] symbols = new Symbol[256];

	/**
	 * The font is a TrueType file, looked for as a file and then as a class path resource, or
	 * else the name of an installed font.
	 */
	public FontSymbolSet( String name, String fontName ) {
		this.name = name;
		try {
			File file = new File( fontName );
			InputStream in = file.exists() ? new FileInputStream( file ) : getClass().getResourceAsStream( "/" + fontName );
			if ( in != null ) {
				try {
					font = Font.createFont( Font.TRUETYPE_FONT, in ).deriveFont( SIZE );
				} finally {
					in.close();
				}
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		if ( font == null )
			font = new Font( fontName, Font.PLAIN, (int)SIZE );
	}

	public int getNumSymbols() {
		return symbols.length;
	}

	/**
	 * Each glyph's symbol is made once, since painting asks for it for every feature.
	 */
	public Symbol getSymbol( int type ) {
		if ( symbols[type] == null )
			symbols[type] = new FontSymbol( (char)type );
		return symbols[type];
	}

	public String toString() {
		return name;
	}

	/**
	 * One glyph, centred on the point it is drawn at.
	 */
	class FontSymbol implements Symbol {
		private String text;
		private Rectangle2D bounds;

		FontSymbol( char c ) {
			text = String.valueOf( c );
			bounds = font.getStringBounds( text, new FontRenderContext( null, true, true ) );
		}

		public void paintSymbol( Component c, Graphics g, int x, int y ) {
			Font saveFont = g.getFont();
			g.setFont( font );
			g.drawString( text, x - (int)Math.round( bounds.getCenterX() ), y - (int)Math.round( bounds.getCenterY() ) );
			g.setFont( saveFont );
		}

		public int getSymbolWidth() {
			return (int)Math.ceil( bounds.getWidth() );
		}

		public int getSymbolHeight() {
			return (int)Math.ceil( bounds.getHeight() );
		}

		public int getSymbolXOrigin() {
			return -getSymbolWidth() / 2;
		}

		public int getSymbolYOrigin() {
			return -getSymbolHeight() / 2;
		}
	}
}
