/*
 * Writes a map as indented, line-based UTF-8 text. exportData opens the stream, writes a version
 * line and passes this writer to the map's write method, which calls back into
 * startObject/endObject, startList/endList and the writeAttribute overloads. The indentation
 * counter is the only state shared between calls: each start raises it and each end lowers it, so
 * calls must be paired and nested for the blocks to balance. writeAttribute picks a text form from
 * the value's runtime type and hands paths, integer arrays and nested writables to their own
 * writers.
 */
package com.jhlabs.map;

import com.jhlabs.image.SplineColormap;
import com.jhlabs.map.geom.Path;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class MapWriter implements MapExport {
	/**
	 * Number of spaces indent() prints before a line, one per open object, list, dictionary or
	 * path block.
	 */
	private int			indentation	= 0;
	/**
	 * Null until exportData runs, so the other write methods only work while map.write is being
	 * called from there.
	 */
	private PrintStream	out;

	public void exportData(ImportExportParams data) throws IOException {
		// The encoding is set to UTF-8 because saveConvert leaves non-ASCII characters unescaped.
		out = new PrintStream(new BufferedOutputStream(data.getOutputStream()), false, "UTF-8");
		out.println("version 1.0");
		data.getMap().write(this);
		// Closing flushes the buffer and also closes the output stream from data. The print stream
		// keeps write errors to itself, so they are asked for here.
		out.close();
		if (out.checkError())
			throw new IOException("The map could not be written");
	}

	/**
	 * Writes "name {" at the current depth, then deepens the indentation for the object's contents
	 * until endObject.
	 */
	public void startObject(String name) {
		indent();
		out.println(name + " {");
		indentation++;
	}

	public void endObject() {
		indentation--;
		indent();
		out.println('}');
	}

	public void startList(String name) {
		indent();
		out.println(name + " [");
		indentation++;
	}

	public void endList() {
		indentation--;
		indent();
		out.println(']');
	}

	/**
	 * The list header is written only when the first element arrives, so an empty enumeration
	 * writes nothing at all. Every element must be a MapWritable or the cast fails.
	 */
	public void writeList(String name, Enumeration e) {
		int count = 0;
		while (e.hasMoreElements()) {
			MapWritable o = (MapWritable)e.nextElement();
			if (count == 0)
				startList(name);
			o.write(this);
			count++;
		}
		if (count != 0)
			endList();
	}

	/**
	 * A null value writes nothing, not even the name. Path is tested before Shape, so a Path is
	 * written as it is and skips the outline conversion.
	 */
	public void writeAttribute(String name, Object value) {
		if (value == null)
			return;
		indent();
		if (value instanceof String)
			value = "\"" + saveConvert((String)value) + "\"";
		else if (value instanceof Color)
			value = "color(0x" + Integer.toHexString(((Color)value).getRGB()) + ")";
		else if (value instanceof Font) {
			Font font = (Font)value;
			String style;
			if (font.isBold())
				style = font.isItalic() ? "bolditalic" : "bold";
			else
				style = font.isItalic() ? "italic" : "plain";
			// For example, a bold 12-point SansSerif font becomes font("SansSerif-bold-12").
			value = "font(\"" + font.getFamily() + "-" + style + "-" + font.getSize() + "\")";
		} else if (value instanceof Rectangle2D) {
			Rectangle2D r = (Rectangle2D)value;
			value = "rectangle(" + r.getX() + " " + r.getY() + " " + r.getWidth() + " " + r.getHeight() + ")";
		} else if (value instanceof Point2D) {
			Point2D p = (Point2D)value;
			value = "point(" + p.getX() + " " + p.getY() + ")";
		} else if (value instanceof Path) {
			out.print(name + " ");
			writePath((Path)value);
			return;
		} else if (value instanceof Shape) {
			// Other geometries are saved as the path of their outline.
			out.print(name + " ");
			writePath(new Path((Shape)value));
			return;
		} else if (value instanceof int[]) {
			out.print(name + " ");
			writeIntegers((int[])value);
			return;
		} else if (value instanceof Hashtable) {
			if (value != null) {
				// Entries are nested one level deeper and follow the table's enumeration order.
				// Each key is cast to String.
				out.println(name + " dictionary {");
				indentation++;
				Hashtable table = (Hashtable)value;
				for (Enumeration e = table.keys(); e.hasMoreElements();) {
					Object key = e.nextElement();
					writeAttribute((String)key, table.get(key));
				}
				indentation--;
				indent();
				out.println("}");
			}
			return;
		} else if (value instanceof FeatureStyle) {
			// A style is referred to by its code, which the reader looks up in the map.
			Object code = ((FeatureStyle)value).code;
			value = "\"" + saveConvert(String.valueOf(code)) + "\"";
		} else if (value instanceof MapWritable) {
			// The name on its own line, then the object's block.
			out.println(name);
			((MapWritable)value).write(this);
			return;
		} else if (value instanceof URL || value instanceof File || value instanceof CoordinateSystem
				|| value instanceof Unit) {
			value = "\"" + saveConvert(value.toString()) + "\"";
		}

		// Any other type falls through to its toString text, unquoted.
		out.println(name + " " + value);
	}

	/**
	 * Writes a bare word as the value, such as none, which the reader takes as null.
	 */
	public void writeWord(String name, String word) {
		indent();
		out.println(name + " " + word);
	}

	/**
	 * Unlike the Object overload, the primitive overloads always write a line.
	 */
	public void writeAttribute(String name, int value) {
		indent();
		out.println(name + " " + value);
	}

	public void writeAttribute(String name, boolean value) {
		indent();
		out.println(name + " " + value);
	}

	public void writeAttribute(String name, float value) {
		indent();
		out.println(name + " " + value);
	}

	public void writeAttribute(String name, double value) {
		indent();
		out.println(name + " " + value);
	}

	/**
	 * The caller has already printed the name, so "path(" continues that line, with one indented
	 * line per point.
	 */
	public void writePath(Path path) {
		out.println("path(");
		indentation++;
		for (int i = 0; i < path.npoints; i++) {
			indent();
			char type;
			switch (path.type[i]) {
			case 1:
				type = 'q';
				break;
			case 2:
				type = 'r';
				break;
			case 3:
				type = 's';
				break;
			case 4:
				type = 't';
				break;
			case 5:
				type = 'a';
				break;
			default:
				type = 'l';
				break;
			}
			// the move-to flag overrides the segment type
			if ((path.type[i] & 0x10) != 0)
				type = 'm';
			out.println(type + " " + path.xpoints[i] + " " + path.ypoints[i]);
		}
		// A closed path ends with a lone "c" line after its points.
		if (path.isClosed()) {
			indent();
			out.println("c");
		}
		indentation--;
		indent();
		out.println(")");
	}

	/**
	 * Numbers follow "integers(" on the same line. After every sixteenth value a new indented line
	 * starts, so 20 values give 16 on the first line and 4 on the next.
	 */
	public void writeIntegers(int[] values) {
		out.print("integers(");
		indentation++;
		for (int i = 0; i < values.length; i++) {
			out.print(values[i]);
			if (i % 16 == 15) {
				out.println();
				indent();
			} else
				out.print(" ");
		}
		indentation--;
		out.println(")");
	}

	/**
	 * Writes one indented line per knot: the x position, then the colour in hex without a 0x
	 * prefix. The caller supplies any name before it.
	 */
	public void writeColormap(SplineColormap colormap) {
		out.print("color-spline(");
		indentation++;
		for (int i = 0; i < colormap.getNumKnots(); i++) {
			indent();
			out.print(colormap.xKnots[i]);
			out.print(" ");
			out.print(Integer.toHexString(colormap.yKnots[i]));
			out.println();
		}
		indentation--;
		indent();
		out.println(")");
	}

	public void indent() {
		for (int i = 0; i < indentation; i++)
			out.print(' ');
	}

	/*
	 * Escapes special characters with a preceding slash; other characters are
	 * written as they are, in UTF-8
	 */
	private String saveConvert(String theString) {
		int len = theString.length();
		StringBuffer outBuffer = new StringBuffer(len * 2);

		for (int x = 0; x < len; x++) {
			char aChar = theString.charAt(x);
			switch (aChar) {
			case '\\':
				outBuffer.append('\\');
				outBuffer.append('\\');
				break;
			case '\t':
				outBuffer.append('\\');
				outBuffer.append('t');
				break;
			case '\n':
				outBuffer.append('\\');
				outBuffer.append('n');
				break;
			case '\r':
				outBuffer.append('\\');
				outBuffer.append('r');
				break;
			case '\f':
				outBuffer.append('\\');
				outBuffer.append('f');
				break;
			case '"':
				outBuffer.append('\\');
				outBuffer.append('"');
				break;
			default:
				if (aChar < 0x0014) {
					outBuffer.append('\\');
					outBuffer.append('u');
					outBuffer.append(toHex((aChar >> 12) & 0xF));
					outBuffer.append(toHex((aChar >> 8) & 0xF));
					outBuffer.append(toHex((aChar >> 4) & 0xF));
					outBuffer.append(toHex((aChar) & 0xF));
				} else {
					outBuffer.append(aChar);
				}
			}
		}
		return outBuffer.toString();
	}

	/**
	 * Convert a nibble to a hex character
	 * 
	 * @param nibble
	 *            the nibble to convert.
	 */
	private static char toHex(int nibble) {
		// The mask keeps the index within the 16-entry table.
		return hexDigit[(nibble & 0xF)];
	}

	/** A table of hex digits */
	private static final char[]	hexDigit	= { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
			'D', 'E', 'F' };

	public String toString() {
		return "Map Save File";
	}
}
