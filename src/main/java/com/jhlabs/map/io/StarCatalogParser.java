/*
 * Reads a tab-separated star catalog, one star per line, into a new feature layer and adds that
 * layer to the map. parseList groups the stars by constellation name in a table that lasts for one
 * import. Each star gets its position within its constellation's list, and the link offsets read
 * with it count in those positions. Every star gets the map's "star" style. A bad number stops the
 * import with an IOException naming the line.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.layer.FeatureLayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class reads a star catalog file in tab-separated-value format.
 * <P>
 *
 * Each line holds the star name, the constellation name, the magnitude,
 * the latitude, the longitude and up to four link offsets.
 */
public class StarCatalogParser implements MapImport {

	// our map object
	private Map map;
	
	// our layer
	private Layer layer;
	
	// so we can read lines
	private BufferedReader in;
	
	public String[] getMimeTypes() {
		return new String[] {
			"map/x-starcatalog",
			".cat",
		};
	}
	
	public void importData( ImportExportParams params ) throws IOException {
		this.map = params.getMap();
		in= new BufferedReader( new InputStreamReader(params.getInputStream()) );
		layer = new FeatureLayer( params.getName() );
		parseList();
		map.addLayer( layer );
	}
	
	protected void parseList() throws IOException {
		// Constellations are matched by name only within this one import; a second import builds
		// new objects.
		Hashtable constellations = new Hashtable();
		String line;
		int lineNumber = 0;
		FeatureStyle style = map.getStyle("star");
		while ( (line = in.readLine()) != null ) {
			int[] tmp = new int[4];
			int[] links = null;
			lineNumber++;
			try {
				StringTokenizer st = new StringTokenizer(line, "\t");
				String name = st.nextToken();
				String constellationName = st.nextToken();
				Constellation constellation = (Constellation)constellations.get(constellationName);
				// The first star with a given name creates that constellation and puts it in the
				// table.
				if ( constellation == null ) constellations.put( constellationName, (constellation =new Constellation(constellationName)) );
				double mag = Double.valueOf( st.nextToken() ).doubleValue();
				// The file gives latitude before longitude, but DPoint takes longitude first as x.
				double lat = MapMath.normalizeLatitude( Double.valueOf( st.nextToken() ).doubleValue() );
				double lng = MapMath.normalizeLongitude( Double.valueOf( st.nextToken() ).doubleValue() );
				DPoint location = new DPoint(lng, lat);
				int index = 0;
				while ( index < 4 && st.hasMoreTokens() ) tmp[index++] =  Integer.valueOf( st.nextToken() ).intValue();
				links = new int[index];
				System.arraycopy(tmp, 0, links, 0, index);
				// The index is the list size before the add, so stars are numbered 0, 1, 2 and so
				// on in file order within their constellation.
				StarFeature feature = new StarFeature( location, style, (float)mag, name, constellation, constellation.stars.size(), links );
				constellation.stars.addElement(feature);
				layer.addFeature( feature );
			} catch ( NumberFormatException e ) {
				// The line number counts from 1.
				throw new IOException( "Bad number on line " + lineNumber );
			}
		}
	}
	
	public String toString() {
		return "Star Catalog";
	}
}
