/*
 * Reads a fixed-column configuration text, one record per line, and turns each record into a
 * FeatureStyle added to the map taken from the import parameters. Each line gives a feature code,
 * a three-digit colour, a line-type digit that picks one of eight dash patterns, an optional font
 * symbol with a size, and a description. Styles are added in file order, and no layers or geometry
 * are created.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.DXFConstants;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.symbol.FontSymbolSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ImportLandlineCFG implements MapImport, DXFConstants {
	public Map map;
	public Layer layer;
	private BufferedReader reader;
	private String line;
	
	/**
	 * Reports the ".cfg" extension as the only accepted type.
	 */
	public String[] getMimeTypes() {
		return new String[] { ".cfg" };
	}

	public void importData(ImportExportParams params) throws IOException {
		map = params.getMap();
		
		// Index 0 is solid and indexes 1 to 7 are dashed, so the line-type column must hold a
		// digit from 0 to 7.
		BasicStroke[] strokes =
		{
				new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,10.0f,null/*dash*/,0.0f),
				new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,10.0f,new float[] {8.0f,3.0f,},0),
				new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,10.0f,new float[] {1.0f,3.0f,},0),
				new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,10.0f,new float[] {6.0f,3.0f,},0),
				new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,10.0f,new float[] {2.0f,2.0f,},0),
				new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,10.0f,new float[] {1.0f,8.0f,},0),
				new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,10.0f,new float[] {10.0f,4.0f,},0),
				new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,10.0f,new float[] {12.0f,4.0f,},0)
		};
		
		FontSymbolSet fontSymbolSet = new FontSymbolSet("Ordnance Survey", "Osview.ttf"); 

		try {
			// Reads the chosen Layers.cfg from params' stream.
			BufferedReader reader = new BufferedReader(new InputStreamReader(params.getInputStream()));

			String line;
			// Each line must be at least 25 characters long, because the substrings below read
			// fixed columns up to index 25.
			while ((line = reader.readLine()) != null) {
				// Fixed-column record: code, colour digits, line type, symbol, size, description
				String name = "G801" + line.substring(0, 4);
				String colorString = line.substring(7, 10);
				char lineChar = line.charAt(12);
				char symbolChar = line.charAt(18);
				String sizeString = line.substring(20, 22);
				String description = line.substring(25);
				
				int size = 1;
				try {
					// Integer division by ten turns "25" into 2, and a non-numeric field leaves
					// the default of 1.
					size = Integer.parseInt(sizeString) / 10;
				} catch (NumberFormatException e) {
				}
				
				FeatureStyle style = new FeatureStyle(name);
				// Each colour digit is a 0..5 level scaled to 0..255
				Color color = new Color(
						(colorString.charAt(0) - '0') * 255 / 5,
						(colorString.charAt(1) - '0') * 255 / 5,
						(colorString.charAt(2) - '0') * 255 / 5);
				
				style.textColor = color;
				style.strokeColor = color;
				style.fillColor = color;
				style.setStroke(strokes[lineChar - '0']);
				// A space or 'I' in the symbol column means no symbol, so the symbol set, ID and
				// size are set only otherwise.
				if (symbolChar != ' ' && symbolChar != 'I' && symbolChar != 'I') {
					style.setSymbolSet(fontSymbolSet);
					style.setSymbolID(symbolChar);
					style.symbolSize = size;
				}
				style.setDescription(description);
				
				map.addStyle(style);
			}
			
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
}
