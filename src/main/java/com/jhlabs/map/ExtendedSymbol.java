/*
 * Adds to Symbol a paintSymbol method that draws the symbol at x, y in a given color.
 */
package com.jhlabs.map;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public interface ExtendedSymbol extends Symbol {

		/* Symbol Interface ---------------------------------------------------- */

	public void paintSymbol( Component c, Graphics g, int x, int y, Color color );
 	 	
}
