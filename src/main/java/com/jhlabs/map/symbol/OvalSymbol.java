/*
 * Paints a circle of a given diameter centred on the point, filled or outlined, and reports a
 * square box whose origin is half a diameter up and to the left.
 */
package com.jhlabs.map.symbol;

import com.jhlabs.map.Symbol;

import java.awt.Component;
import java.awt.Graphics;

class OvalSymbol implements Symbol {
	private int size;
	private boolean fill;

	public OvalSymbol( int size, boolean fill ) {
		this.size = size;
		this.fill = fill;
	}

	public void paintSymbol( Component c, Graphics g, int x, int y ) {
		// Integer halving: for size 7, size2 is 3, so the circle spans x-3 to x+4.
		int size2 = size / 2;
		if ( fill )
			g.fillOval( x - size2, y - size2, size, size );
		else
			g.drawOval( x - size2, y - size2, size, size );
	}

	public int getSymbolWidth() {
		return size;
	}

	public int getSymbolHeight() {
		return size;
	}

	public int getSymbolXOrigin() {
		return -size / 2;
	}

	public int getSymbolYOrigin() {
		return -size / 2;
	}
}
