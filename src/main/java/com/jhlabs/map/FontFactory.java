/*
 * Turns font names such as "Serif-bold-14" into Font objects, using plain style and 12 points when
 * those parts are missing.
 */
package com.jhlabs.map;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

public class FontFactory {

	private static String fonts[];

	static {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		fonts = ge.getAvailableFontFamilyNames();
	}

	public static Font getFont(String family, int style, int size) {
		return new Font(family, style, size);
	}

	public static Font parseFont(String name) {
		if (name==null) return null;
		String fontName = name;
		int fontSize = 12;
		int fontStyle = Font.PLAIN;
		// The text after the first dash is either a size, or a style followed by a size; e.g.
		// "Serif-bold-14" gives Serif, Font.BOLD, 14, and "Serif-14" gives Serif, plain, 14.
		int i = name.indexOf('-');
		if (i>=0) {
			fontName = name.substring(0,i);
			name = name.substring(i+1);
			if ((i = name.indexOf('-'))>=0) {
				if (name.startsWith("bold-")) {
					fontStyle = Font.BOLD;
				} else if (name.startsWith("italic-")) {
					fontStyle = Font.ITALIC;
				} else if (name.startsWith("bolditalic-")) {
					fontStyle = Font.BOLD|Font.ITALIC;
				}
				name = name.substring(i+1);
			}
			try {
				// A size that is not an integer, as in "Serif-bold", keeps the default of 12.
				fontSize = Integer.valueOf(name);
			} catch (NumberFormatException e) {}
		}
		return getFont(fontName, fontStyle, fontSize);
	}
}
