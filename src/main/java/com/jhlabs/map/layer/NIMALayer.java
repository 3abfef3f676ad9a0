package com.jhlabs.map.layer;

import com.jhlabs.app.Application;
import com.jhlabs.app.StatusDisplay;
import com.jhlabs.awt.Direction;
import com.jhlabs.map.AbstractLayer;
import com.jhlabs.map.CompoundFeature;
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
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/*
** Displays NIMA gazetteer place names read from a tab-separated text file.
**
*/
public class NIMALayer extends AbstractLayer {
	private Icon icon;
	private MapParser parser;

	public NIMALayer() {
		super("NIMA Gazetteer Layer");
		setOnline(true);
	}

	/**
	 * Each reload clears this layer's features and rebuilds them from the gazetteer file; the
	 * "city" style is taken from the map, or created and added to it once.
	 */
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

		Vector<CompoundFeature> v = new Vector<CompoundFeature>();
		String file = "gazetteers/NIMA/uk.txt";
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			// One token array is reused for every line and emptied first, so a field missing
			// from a line is empty; fields 3, 4 and 24 are read, and fields past the 25th are not.
			String[] tokens = new String[25];
			Vector<TextFeature> labels = new Vector<TextFeature>();
			while ((line = reader.readLine()) != null) {
					StringBuffer sb = new StringBuffer();
					int k = 0;
					Arrays.fill(tokens, "");
					for (int i=0, len=line.length(); i<len && k<tokens.length; i++) {
						char c = line.charAt(i);
						// Adjacent tabs yield an empty field; a trailing empty field is not
						// stored and stays empty.
						if (c == '\t') {
							tokens[k++] = sb.toString();
							sb = new StringBuffer();
						} else {
							sb.append(c);
						}
					}
					if (sb.length() != 0) {
						tokens[k++] = sb.toString();
					}

					String sLat = tokens[3];
					String sLong = tokens[4];
					String name = tokens[24];

					// Lines whose latitude or longitude does not parse are skipped without adding
					// a symbol or label.
					try {
						double lat = Double.parseDouble(sLat);
						double lon = Double.parseDouble(sLong);
						// DPoint takes longitude as x and latitude as y.
						DPoint p = new DPoint(lon, lat);
						SymbolFeature s = new SymbolFeature(p, style);
						addFeature(s);
						TextFeature f = new TextFeature(name, p, style);
						f.setTextAnchor(Direction.SOUTH);
						labels.add(f);
					} catch (NumberFormatException ex) {
					}
			}

			// text labels are added after all symbols so they are drawn on top
			Enumeration e = labels.elements();
			while (e.hasMoreElements()) {
				TextFeature f = (TextFeature)e.nextElement();
				addFeature(f);
				f.measure();
			}

		} catch (FileNotFoundException e) {
			Application.reportException("The gazetteer file ("+file+") is missing!", "Error", e);
		} catch (Exception e) {
			Application.reportException("Error reading NIMA layer", "Error", e);
		}
	}

	public Icon getIcon() {
		if (icon == null)
			icon = new ImageIcon(getClass().getResource("WorldPlaceLayer.gif"));
		return icon;
	}

	public void writeAttributes(MapWriter out) {
		super.writeAttributes(out);
	}

	public void write(MapWriter out) {
		out.startObject("nima-layer");
		writeAttributes(out);
		out.endObject();
	}
}
