package com.jhlabs.map;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

/**
 * A 24 by 24 icon showing a symbol in a given paint, centred on the icon. Symbols up to 16 pixels
 * each way are painted unscaled; larger ones are scaled down to fit.
 */
class SymbolIcon
	implements Icon {
	
	private Symbol symbol;
	private Paint paint;
	
	public SymbolIcon( Symbol symbol, Paint paint ) {
		this.symbol = symbol;
		this.paint = paint;
	}
	
	//-----------------------------------------------------
	public void paintIcon( Component c, Graphics g, int x, int y ) {
		if (symbol != null) {
			Graphics2D g2d = (Graphics2D)g;
			g2d.setPaint(paint);
			
			int w = symbol.getSymbolWidth();
			int h = symbol.getSymbolHeight();
			
			// Symbols up to 16x16 are anchored at the icon centre, 12,12 from the icon's corner.
			if (w <= 16 && h <= 16) {
				// No need for scaling, symbol.paintSymbol handles translation
				symbol.paintSymbol( c, g2d, x+12, y+12 );
			} else {
				AffineTransform t = g2d.getTransform();
				
				g2d.translate( x+12, y+12 );
				// Example: a 48 by 32 symbol gets min(24/48, 24/32) = 0.5 about the icon centre.
				// The saved transform is restored afterwards so the caller's Graphics is not left
				// scaled.
				float scale = Math.min(24.0f/symbol.getSymbolWidth(), 24.0f/symbol.getSymbolHeight());
				g2d.scale(scale, scale);
				symbol.paintSymbol( c, g, 0, 0);

				g2d.setTransform(t);
			}
		}
	}
	
	//-----------------------------------------------------			
	public int getIconWidth() {
		return 24;
	}
	
	//-----------------------------------------------------			
	public int getIconHeight() {
		return 24;
	}
}
