/*
 * Draws a fixed 16-pixel vertical arrow through the given point and reports a box 8 wide by 16
 * high for layout.
 */
package com.jhlabs.map.symbol;

import com.jhlabs.awt.GraphicsUtils;
import com.jhlabs.map.Symbol;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

class ArrowSymbol implements Symbol {
	public ArrowSymbol() {
	}

	public void paintSymbol( Component c, Graphics g, int x, int y ) {
		// The arrow runs from 8 pixels above the point to 8 below; the cast requires a Graphics2D.
		GraphicsUtils.drawArrow( (Graphics2D) g, x, y - 8, x, y + 8, 2, 6, 4 );
	}

	public int getSymbolWidth() {
		return 8;
	}

	public int getSymbolHeight() {
		return 16;
	}

	public int getSymbolXOrigin() {
		return -8;
	}

	public int getSymbolYOrigin() {
		return -8;
	}
}
