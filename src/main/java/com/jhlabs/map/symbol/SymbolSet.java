/*
 * Declares an indexed set of symbols: how many there are, and lookup by type number.
 */
package com.jhlabs.map.symbol;

import com.jhlabs.map.Symbol;

public interface SymbolSet {
	public int getNumSymbols();

	public Symbol getSymbol( int type );
}
