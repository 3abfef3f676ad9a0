package com.jhlabs.map.coord;

import com.jhlabs.map.MapWritable;
import com.jhlabs.map.MapWriter;

/**
 * A named geographic (latitude/longitude) coordinate system, such as one on a given datum, that a
 * map file defines and saves as a block of its own.
 */
public class GeoCoordinateSystem extends LatLongCoordinateSystem implements MapWritable {

	public GeoCoordinateSystem() {
	}

	public void write(MapWriter out) {
		out.startObject("geo-coordinate-system");
		out.writeAttribute("name", getName());
		out.endObject();
	}
}
