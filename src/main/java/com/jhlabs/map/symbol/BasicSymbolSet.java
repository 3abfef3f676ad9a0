package com.jhlabs.map.symbol;

import com.jhlabs.map.Symbol;

/**
 * The built-in symbols: filled and open circles of several sizes and an arrow.
 */
public class BasicSymbolSet implements SymbolSet {
	private String name;
	private Symbol[] symbols = {
		new OvalSymbol( 4, true ),
		new OvalSymbol( 8, true ),
		new OvalSymbol( 12, true ),
		new OvalSymbol( 4, false ),
		new OvalSymbol( 8, false ),
		new OvalSymbol( 12, false ),
		new ArrowSymbol(),
	};

	public BasicSymbolSet( String name ) {
		this.name = name;
	}

	public int getNumSymbols() {
		return symbols.length;
	}

	public Symbol getSymbol( int type ) {
		return symbols[type];
	}

	public String toString() {
		return name;
	}
}
