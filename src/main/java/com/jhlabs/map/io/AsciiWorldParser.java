/*
 * Reads features made of integer x y z triples, each value offset by 1000 and scaled by 1000, and
 * turns each point into a longitude and latitude on a sphere. A -1 -1 -1 triple ends a feature,
 * and every feature is stored as a closed path with no style. Features go into the layer given in
 * the parameters, or into a new layer that is then added to the map.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.MapParser;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.text.ParseException;

public class AsciiWorldParser implements MapImport {
	private Map map;
	private Layer layer;
	private MapParser parser;

	public String[] getMimeTypes() {
		return new String[] { "map/x-world", ".dat", ".xyz" };
	}
	public void importData(ImportExportParams params) throws IOException {
		map = params.getMap();
		parser = new MapParser(new BufferedReader(new InputStreamReader(params.getInputStream())));
		layer = params.getLayer();
		if (layer == null)
			layer = new FeatureLayer(params.getName());
		// The layer is marked online only when an existing layer was supplied.
		layer.setOnline(params.getLayer() != null);
		parser.nextToken();
		try {
			parseList();
		}
		catch (ParseException e) {
			throw new IOException(e.getMessage());
		}
		if (params.getLayer() == null)
			map.addLayer(layer);
	}
	
	protected PathFeature parseFeature() throws IOException, ParseException {
		if (parser.ttype == StreamTokenizer.TT_EOF)
			return null;
		FeatureStyle style = null;
		Path path = new Path();
		int i = 0;
		for (;;) {
			double x = parser.parseInteger();
			double y = parser.parseInteger();
			double z = parser.parseInteger();
			// A -1 -1 -1 triple ends the current feature
			if (x == -1 && y == -1 && z == -1)
				break;
			// When the first x is exactly 1000 (a zero x component), the path first runs along
			// latitude −90 from just inside 180 to just inside −180.
			if (x == 1000 && i == 0) {
				path.moveTo(180-0.0001, -90.0);
				path.lineTo(-180+0.0001, -90.0);
				i++;
			}
			// Undoes the encoding: raw 2000, 1000, 1000 gives x = 1, y = 0, z = 0, which works out
			// to latitude 0 and longitude atan2(1, 0) = 90°.
			x = x/1000.0 - 1;
			y = y/1000.0 - 1;
			z = z/1000.0 - 1;
			// y is the polar axis, so latitude is 90° minus the angle from y; if all three raw
			// values are 1000, d is 0 and both angles become NaN.
			double d = Math.sqrt(x*x+y*y+z*z);
			double latitude = Math.toDegrees(Math.PI/2 - Math.acos(y/d));
			double longitude = Math.toDegrees(Math.atan2(x, z));
			if (i == 0)
				path.moveTo(longitude, latitude);
			else
				path.lineTo(longitude, latitude);
			i++;
		}
		return new PathFeature(path, style);
	}

	protected void parseList() throws IOException, ParseException {
		for (;;) {
			PathFeature feature = parseFeature();
			if (feature == null)
				break;
			feature.setClosed(true);
			layer.addFeature(feature);
		}
	}

	public String toString() {
		return "World Map (XYZ)";
	}
}
