/*
 * Contract for drawable map symbols: paint at a point, report size and origin offset.
 */
package com.jhlabs.map;

import java.awt.Component;
import java.awt.Graphics;

public interface Symbol
{
	void paintSymbol(Component c, Graphics g, int x, int y);
	
	int getSymbolWidth();
	int getSymbolHeight();
	int getSymbolXOrigin();
	int getSymbolYOrigin();
}
