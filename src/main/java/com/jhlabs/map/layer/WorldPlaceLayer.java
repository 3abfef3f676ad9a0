/*
 * Loads place names from "cities.csv" in the working directory. Each row becomes a symbol and a
 * text label in the map's "city" style, which is created if missing. reload clears the features,
 * reads the header to learn the column count, and then parses rows until parseRow returns null.
 * parseHeader and parseRow share the parser field. Each expects the current token to be already
 * read and leaves the parser on the first token of the next line. Any exception stops the load;
 * features added before it remain, but labels are never added.
 */
package com.jhlabs.map.layer;

import com.jhlabs.app.StatusDisplay;
import com.jhlabs.awt.Direction;
import com.jhlabs.map.AbstractLayer;
import com.jhlabs.map.CoordinateSystem;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapParser;
import com.jhlabs.map.MapWriter;
import com.jhlabs.map.SymbolFeature;
import com.jhlabs.map.TextFeature;
import com.jhlabs.map.geom.DPoint;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/*
** Displays a set of world place names read from a CSV file with a header line.
**
** Column 0 is the name, columns 2 and 3 are latitude and longitude.
*/
public class WorldPlaceLayer extends AbstractLayer {
	private Icon icon;
	private MapParser parser;

	public WorldPlaceLayer() {
		super("World Places Layer");
		setOnline(true);
	}

	public void reload(Map map, Rectangle2D r, MapPainter view, StatusDisplay status) {
		CoordinateSystem cs = CoordinateSystem.LAT_LONG;

		FeatureStyle style = map.getStyle("city", false);
		if (style == null) {
			style = new FeatureStyle("city");
			style.setDescription("City");
			style.setFillPaint(Color.green);
			style.setSymbolSize(100.0f);
			map.addStyle(style);
		}

		removeAllFeatures();

		try {
			Vector<TextFeature> labels = new Vector<TextFeature>();
			parser = new MapParser(new BufferedReader(new InputStreamReader(
					new FileInputStream("cities.csv"))));
			// End-of-line tokens must be reported, because parseHeader and parseRow find row ends
			// by them.
			parser.eolIsSignificant(true);
			// The first token is read here, because parseHeader starts from the current token.
			parser.nextToken();
			String[] headers = parseHeader();
			Object row[];
			// Each row has one entry per header name. Columns 2 and 3 must hold numbers: a word
			// there causes a ClassCastException, and a missing value causes a
			// NullPointerException, which end the load.
			while ((row=parseRow(headers.length)) != null) {
				double lat = ((Double)row[2]).doubleValue();
				double lon = ((Double)row[3]).doubleValue();
					DPoint p = new DPoint(lon, lat);
					SymbolFeature s = new SymbolFeature(p, style);
					addFeature(s);
					TextFeature f = new TextFeature((String)row[0], p, style);
					f.setTextAnchor(Direction.SOUTH);
					labels.add(f);
			}

			// text labels are added after all symbols so they are drawn on top
			Enumeration e = labels.elements();
			while (e.hasMoreElements()) {
				TextFeature f = (TextFeature)e.nextElement();
				addFeature(f);
				f.measure();
			}

		} catch (Exception e) {
			// By this point earlier symbols are already in the layer, but the labels are not,
			// because they are only added after the loop finishes.
			e.printStackTrace();
		}
	}

	/**
	 * Header names are quoted strings or words, with optional commas between them. A numeric or
	 * other token is rejected.
	 */
	protected String[] parseHeader() throws IOException, ParseException {
		Vector<String> v = new Vector<String>();
		while (parser.ttype != StreamTokenizer.TT_EOL &&
			   parser.ttype != StreamTokenizer.TT_EOF) {
			String name;
			if (parser.ttype == '"') {
				name = parser.parseString();
			} else if (parser.ttype == StreamTokenizer.TT_WORD) {
				name = parser.parseWord();
			} else {
				throw new IOException("Bad header line");
			}
			v.addElement(name);
			parser.optionalToken(',');
		}
		// Steps past the end of the header line, so parseRow starts on the first data token.
		parser.nextToken();

		String[] headers = new String[v.size()];
		v.copyInto(headers);
		return headers;
	}

	protected Object[] parseRow(int columns) throws IOException, ParseException {
	// Reaching end of file is the only way this returns null, and that ends the reload loop.
	if (parser.ttype == StreamTokenizer.TT_EOF) return null;
		Object[] row = new Object[columns];
		for (int i=0; i<columns; i++) {
			// A short line leaves its trailing entries null. For example, with four headers and
			// two values, entries 2 and 3 stay null.
			if (parser.ttype == StreamTokenizer.TT_EOL ||
				parser.ttype == StreamTokenizer.TT_EOF)
				break;
			if (parser.ttype == StreamTokenizer.TT_WORD || parser.ttype == '"') {
				row[i] = parser.sval;
			} else if (parser.ttype == StreamTokenizer.TT_NUMBER) {
				row[i] = new Double(parser.nval);
			}
			// Advances past the value and then skips one optional comma, so values can be
			// separated by commas or just by whitespace.
			parser.nextToken();
			parser.optionalToken(',');
		}
		// skip any extra columns up to the end of the line
		while (parser.ttype != StreamTokenizer.TT_EOL && parser.ttype != StreamTokenizer.TT_EOF)
			parser.nextToken();
		// Steps past the end of the line, so the next call starts on the next line. At end of file
		// the type stays EOF, so the next call returns null.
		parser.nextToken();

		return row;
	}

	/**
	 * Unlike FrameLayer, the icon is an instance field, so each layer loads its own copy.
	 */
	public Icon getIcon() {
		if (icon == null)
			icon = new ImageIcon(getClass().getResource("WorldPlaceLayer.gif"));
		return icon;
	}

	public void writeAttributes(MapWriter out) {
		super.writeAttributes(out);
	}

	public void write(MapWriter out) {
		out.startObject("world-places-layer");
		writeAttributes(out);
		out.endObject();
	}

}
