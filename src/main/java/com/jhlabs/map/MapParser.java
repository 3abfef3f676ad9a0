/*
 * A StreamTokenizer that joins a number and a following exponent word such as "E7" into a single
 * number, keeping one token of lookahead in the peek fields. The parse and check helpers all work
 * on the current token (ttype) and then advance. A caller therefore has to call nextToken once
 * before the first helper call.
 */
package com.jhlabs.map;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.text.ParseException;

/**
 * A MapParser is a StreamTokenizer for reading map files.
 *
 * @see MapReader
 */

public class MapParser extends StreamTokenizer  {
	/**
	 * Construct map parser on specified Reader.
	 */
	public MapParser(Reader r) throws IOException {
		super(r);
	}

	/**
	 * One token of lookahead: this is set when the token after a number turns out not to be an
	 * exponent.
	 */
	private boolean peeked;
	private int peekType;
	private String peekString;
	private double peekNumber;

	/**
	 * Reads a number written with an exponent, such as 1.2E7 or 1.0E-4, as one number: the
	 * tokenizer alone gives the number 1.2 followed by the word E7.
	 */
	public int nextToken() throws IOException {
		// A stored token is replayed first. If that token is itself a number, it too is checked
		// for a following exponent.
		if (peeked) {
			peeked = false;
			sval = peekString;
			nval = peekNumber;
			if ((ttype = peekType) != TT_NUMBER)
				return ttype;
		} else if (super.nextToken() != TT_NUMBER)
			return ttype;
		double value = nval;
		// For example, "1.2E7" tokenizes as 1.2 and then the word "E7". This matches the pattern,
		// so "1.2" plus "E7" is parsed as 1.2E7. A "+" sign is not accepted by the pattern.
		if (super.nextToken() == TT_WORD && sval.matches("[eE]-?[0-9]+")) {
			nval = Double.parseDouble(Double.toString(value) + sval);
			sval = null;
		} else {
			// Anything other than an exponent is saved for the next call, and the number's own
			// value is restored.
			peeked = true;
			peekType = ttype;
			peekString = sval;
			peekNumber = nval;
			nval = value;
		}
		return ttype = TT_NUMBER;
	}

	public void checkToken(int type) throws IOException, ParseException {
		if (ttype!=type)
			throw new ParseException("Syntax error on line "+lineno()+": '"+(char)type+"' expected.", lineno());
		nextToken();
	}

	public void optionalToken(int type) throws IOException, ParseException {
		if (ttype==type)
			nextToken();
	}

	public int parseInteger() throws IOException, ParseException {
		if (ttype==TT_NUMBER) {
			// The cast truncates toward zero, so 3.9 becomes 3.
			int value = (int)nval;
			nextToken();
			return value;
		} else
			throw new ParseException("Syntax error on line "+lineno()+": number expected.", lineno());
	}

	public double parseDouble() throws IOException, ParseException {
		double value;

		if (ttype==TT_NUMBER) {
			value = nval;
			nextToken();
		} else
			if (ttype==TT_WORD && "NaN".equals(sval)) {
				value = Double.NaN;
				nextToken();
			} else
				throw new ParseException("Syntax error on line "+lineno()+": number expected.", lineno());
		return value;
	}

	public String parseString() throws IOException, ParseException {
		String value = null;

		// If the current token is not a quoted string, this returns null without advancing.
		if (ttype=='"') {
			value = sval;
			nextToken();
		}
		return value;
	}

	public String parseWord() throws IOException, ParseException {
		String value = null;
		if (ttype==TT_WORD) {
			value = sval;
			nextToken();
		} else
			throw new ParseException("Syntax error on line "+lineno()+": word expected.", lineno());
		return value;
	}

}
