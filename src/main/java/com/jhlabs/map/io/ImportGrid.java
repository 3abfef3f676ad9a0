/*
 * Reads a text stream of numeric grids into a new feature layer of grid features, and adds that
 * layer to the map. importData wraps the input in a MapParser, reads one token ahead and calls
 * parseList. parseList finds or creates the map's "grid" style and calls parseFeature until it
 * returns null at end of input. Each parseFeature call reads one header and its cells and leaves
 * the parser on the next token, so several grids can follow one another in the stream.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.MapParser;
import com.jhlabs.map.MapReader;
import com.jhlabs.map.feature.GridFeature;
import com.jhlabs.map.layer.FeatureLayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.text.ParseException;
import java.util.Arrays;

/**
 * This class reads an ASCII format grid file.
 */
public class ImportGrid implements MapImport {

	// our current map object
	private Map map;

	// our current layer
	private Layer layer;

	// our file parser
	private MapParser parser;

	public ImportGrid() {
		// Ties these element names to the grid and contour classes in MapReader; this runs on
		// every construction.
		MapReader.registerObject("grid", "com.jhlabs.map.feature.GridFeature");
		MapReader.registerObject("contour-info", "com.jhlabs.map.feature.ContourInfo");
	}

	public String[] getMimeTypes() {
		return new String[] { "map/x-grd", ".grd", };
	}

	public void importData(ImportExportParams params) throws IOException {
		this.map = params.getMap();
		this.parser = new MapParser( new BufferedReader(new InputStreamReader(params.getInputStream())) );
		layer = new FeatureLayer(params.getName());
		// parseFeature checks the current token before reading anything, so the first token must
		// already be read here.
		parser.nextToken();
		try {
			parseList();
		} catch (ParseException e) {
			// Only the message of the parse error is carried into the IOException.
			throw new IOException(e.getMessage());
		}
		// The layer is added only after the whole stream has parsed; after an error the map is
		// left without it.
		map.addLayer(layer);
	}

	/**
	 * Header order is west, start, columns, rows, cell height and cell width, with commas between
	 * them optional, followed by the cells of the grid.
	 */
	protected Feature parseFeature(FeatureStyle style) throws IOException, ParseException {
		if (parser.ttype == StreamTokenizer.TT_EOF) return null;
		double west = parser.parseDouble();
		parser.optionalToken(',');
		double start = parser.parseDouble();
		parser.optionalToken(',');
		int columns = parser.parseInteger();
		parser.optionalToken(',');
		int rows = parser.parseInteger();
		parser.optionalToken(',');
		double cellHeight = parser.parseDouble();
		parser.optionalToken(',');
		double cellWidth = parser.parseDouble();
		double nullValue = Double.NaN;
		// The null value and the scanline width are read only when a comma comes right after the
		// value before them; without that comma the next number is taken as the first cell, and
		// NaN and 1 are kept.
		if (parser.ttype == ',') {
			parser.optionalToken(',');
			nullValue = parser.parseDouble();
		}
		int scanlineWidth = 1;
		if (parser.ttype == ',') {
			parser.optionalToken(',');
			scanlineWidth = parser.parseInteger();
		}
		if (rows < 0 || columns < 0 || scanlineWidth < 0)
			throw new ParseException("Bad grid size", 0);
		// The product is taken in long arithmetic so that it cannot wrap: 50000 rows by 50000
		// columns gives 2.5e9, which is over Integer.MAX_VALUE and is rejected.
		long size = (long)rows * columns;
		if (size > Integer.MAX_VALUE)
			throw new ParseException("Grid too large", 0);
		size *= scanlineWidth;
		if (size > Integer.MAX_VALUE)
			throw new ParseException("Grid too large", 0);
		// Capacity starts at no more than 1024 and doubles up to size as cells arrive, so a header
		// that claims a huge grid does not allocate before its data exists; for size 3000 it grows
		// 1024, 2048, 3000 and ends with exactly size entries.
		double[] heightData = new double[(int)Math.min(size, 1024)];
		int index = 0;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				for (int k = 0; k < scanlineWidth; k++) {
					double value;
					// The word NaN is taken as a missing cell, while any other word is passed to
					// parseDouble; cells are stored row by row, then column by column, with
					// scanlineWidth values for each cell.
					if ((parser.ttype == StreamTokenizer.TT_WORD) && (parser.sval.equals("NaN"))) {
						value = Double.NaN;
						parser.nextToken();
					} else {
						value = parser.parseDouble();
					}
					parser.optionalToken(',');
					if (index == heightData.length)
						heightData = Arrays.copyOf(heightData, (int)Math.min(size, 2L * heightData.length));
					heightData[index++] = value;
				}
			}
		}
		return new GridFeature(west, start, columns, rows, cellHeight, cellWidth, nullValue, scanlineWidth, heightData, style);
	}

	protected void parseList() throws IOException, ParseException {
		// An existing "grid" style is reused, so grids from several imports share one style.
		FeatureStyle style = map.getStyle("grid", false);
		if (style == null) {
			style = new FeatureStyle("grid");
			style.setDescription("Grid");
			map.addStyle(style);
		}
		while (true) {
			Feature feature = parseFeature(style);
			if (feature == null) break;
			layer.addFeature(feature);
		}
	}

	public String toString() {
		return "ASCII Grid";
	}
}
