/*
 * Reads a text stream of features into a new feature layer, where each feature is a type number, a
 * point count and that many coordinate pairs. importData primes the first token, parses every
 * feature, joins open type-0 paths whose ends meet (mergeFeatures) and closes what it can of the
 * rest (closeFeatures), and only then adds the layer to the map. parseFeature pushes open type-0
 * paths onto the openPaths list and mergeFeatures consumes that list, so parsing must finish
 * before merging starts.
 */
package com.jhlabs.map.io;

import com.jhlabs.app.StatusDisplay;
import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.MapParser;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.text.ParseException;
import java.util.Enumeration;

public class AsciiParser implements MapImport {
	private Map map;
	private Layer layer;
	private StatusDisplay status;
	private MapParser parser;
	/**
	 * Head of a list of open type-0 features; new entries are pushed at the front, so the newest
	 * comes first.
	 */
	private Link openPaths = null;

	public String[] getMimeTypes() {
		return new String[] { "map/x-gebco", ".asc" };
	}

	public void importData(ImportExportParams params) throws IOException {
		map = params.getMap();
		status = params.getStatusDisplay();
		parser = new MapParser(new BufferedReader(new InputStreamReader(params.getInputStream())));
		layer = new FeatureLayer(params.getName());
		// Loads the first token so that parseFeature can test it for end of file before reading
		// anything.
		parser.nextToken();
		try {
			parseList();
		}
		catch (ParseException e) {
			// ParseException is rethrown as IOException with only its message, to match the
			// importData signature.
			throw new IOException(e.getMessage());
		}
		status.showMessage("Joining paths");
		mergeFeatures();
		status.showMessage("Closing contours");
		closeFeatures();
		map.addLayer(layer);
	}
	
	protected Feature parseFeature() throws IOException, ParseException {
		if (parser.ttype == StreamTokenizer.TT_EOF)
			return null;
		int type = parser.parseInteger();
		int npoints = parser.parseInteger();
		Path path = new Path(npoints);
		for (int i = 0; i < npoints; i++) {
			// Each point is read as y then x and stored in the path as (x, y).
			double y = parser.parseDouble();
			double x = parser.parseDouble();
			if (i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		// The feature's style comes from the map, looked up by its numeric type.
		FeatureStyle style = map.getStyle(new Integer(type));
		if (type == 0) {
			PathFeature feature = new PathFeature(path, style);
			feature.setClosed(false);
			// Only paths whose geometry is not already closed go onto openPaths for joining; the
			// others are marked closed here.
			if (type == 0 && !((Path)feature.getGeometry()).isClosed()) {
				Link link = new Link();
				link.next = openPaths;
				link.feature = feature;
				openPaths = link;
			}
			else {
				feature.setClosed(true);
			}
			return feature;
		}
		else {
			// Features of any non-zero type are kept as read and never take part in joining or
			// closing.
			return new PathFeature(path, style);
		}
	}

	protected void parseList() throws IOException, ParseException {
		for (;;) {
			Feature feature = parseFeature();
			if (feature == null)
				break;
			layer.addFeature(feature);
		}
	}

	/**
	 * Reverses the path in place by swapping point i with point n-i over the first half; with 5
	 * points it swaps 0↔4 and 1↔3 and leaves point 2 alone.
	 */
	protected void reversePath(Path p) {
		int n = p.npoints-1;
		for (int i = 0; i < p.npoints/2; i++) {
			double t = p.xpoints[n-i];
			p.xpoints[n-i] = p.xpoints[i];
			p.xpoints[i] = t;
			t = p.ypoints[n-i];
			p.ypoints[n-i] = p.ypoints[i];
			p.ypoints[i] = t;
		}
	}

	/**
	 * Adds every point of apath to path with lineTo, including the shared end point, so the
	 * joining point appears twice.
	 */
	protected void appendPath(Path path, Path apath, boolean reverse) {
		if (reverse) {
			for (int i = apath.npoints-1; i >= 0; i--) {
				path.lineTo(apath.xpoints[i], apath.ypoints[i]);
			}
		}
		else {
			for (int i = 0; i < apath.npoints; i++)
				path.lineTo(apath.xpoints[i], apath.ypoints[i]);
		}
	}

	/**
	 * The arguments are ordered x1, x2, y1, y2, not as point pairs; the test is inclusive, so a
	 * delta of 0 means exact equality.
	 */
	protected boolean closeEnough(double x1, double x2, double y1, double y2, double delta) {
		return Math.abs(y1-y2) <= delta && Math.abs(x1-x2) <= delta;
	}

	/**
	 * Pops the head of openPaths as p1 and searches the rest of the list for a path of the same
	 * style that touches one of p1's ends, stopping at the first join. The survivor stays in the
	 * list and can be joined again, so the loop ends only when a single entry is left. p1's
	 * feature is always the one removed from the layer; when p1's points carry the result, they
	 * are moved into feature2.
	 */
	protected void mergeFeatures() {
		Rectangle2D bounds = layer.getBounds();
		double minx = bounds.getMinX(), miny= bounds.getMinY(), maxx = bounds.getMaxX(), maxy = bounds.getMaxY();
		while (openPaths != null && openPaths.next != null) {
			PathFeature feature1 = openPaths.feature;
			Path p1 = (Path)feature1.getGeometry();
			boolean merged = false;
			openPaths = openPaths.next;
			for (Link alink = openPaths; alink != null && !merged; alink = alink.next) {
				PathFeature feature2 = alink.feature;
				Path apath = (Path)feature2.getGeometry();
				// First pass requires exact endpoints, second pass allows a small tolerance
				for (int passes = 0; passes < 2 && !merged; passes++) {
					// On the second pass epsilon is 0.004 × π / 180, about 0.0000698.
					double epsilon = passes * 0.004 * Math.PI / 180;
					// Styles are compared by reference, so only features that share the same style
					// object are joined.
					if (feature2.getStyle() == feature1.getStyle()) {
						if (closeEnough(apath.xpoints[0], p1.xpoints[p1.npoints-1], apath.ypoints[0], p1.ypoints[p1.npoints-1], epsilon)) {
							appendPath(p1, apath, false);
							layer.removeFeature(feature1);
							feature2.setGeometry(p1);
							merged = true;
						}
						else if (closeEnough(apath.xpoints[apath.npoints-1], p1.xpoints[0], apath.ypoints[apath.npoints-1], p1.ypoints[0], epsilon)) {
							// p1's start meets apath's end, so p1 is appended to apath in place
							// and feature2 keeps its own geometry.
							appendPath(apath, p1, false);
							layer.removeFeature(feature1);
							merged = true;
						}
						else if (closeEnough(apath.xpoints[0], p1.xpoints[0], apath.ypoints[0], p1.ypoints[0], epsilon)) {
							// Both paths start at the same point, so p1 is reversed and then
							// extended with apath.
							reversePath(p1);
							appendPath(p1, apath, false);
							layer.removeFeature(feature1);
							feature2.setGeometry(p1);
							merged = true;
						}
						else if (closeEnough(apath.xpoints[apath.npoints-1], p1.xpoints[p1.npoints-1], apath.ypoints[apath.npoints-1], p1.ypoints[p1.npoints-1], epsilon)) {
							// Both paths end at the same point, so p1 is appended to apath
							// backwards.
							appendPath(apath, p1, true);
							layer.removeFeature(feature1);
							merged = true;
						}
					}
				}
			}
			// Marks the popped feature closed when its own two ends lie within the tolerance.
			if (closeEnough(p1.xpoints[0],  p1.xpoints[p1.npoints-1], p1.ypoints[0],  p1.ypoints[p1.npoints-1], Math.PI/180*0.004)) {
				feature1.setClosed(true);
			}
		}
	}

	/**
	 * Visits each path feature that is not yet closed. When its ends share an exact x or y, it is
	 * simply marked closed. Otherwise, when the start lies on one edge of the layer bounds and the
	 * end on another, corner points are appended along the box before the feature is marked
	 * closed. For example, with bounds x −180..180 and y −90..90, start (−180, 10) and end (180,
	 * 20) add (180, 20), (180, −90) and (−180, −90). Paths whose ends fit no case stay open.
	 */
	protected void closeFeatures() {
		Rectangle2D bounds = layer.getBounds();
		double minx = bounds.getMinX(), miny= bounds.getMinY(), maxx = bounds.getMaxX(), maxy = bounds.getMaxY();
		for (Enumeration<?> e = layer.getFeatures(); e.hasMoreElements(); ) {
			Object object = e.nextElement();
			if (object instanceof PathFeature) {
				PathFeature feature = (PathFeature)object;
				Path p1 = (Path)feature.getGeometry();
				int n = p1.npoints-1;
				double start_x = p1.xpoints[0], start_y = p1.ypoints[0], end_x = p1.xpoints[n], end_y = p1.ypoints[n];
				if (feature.isClosed())
					continue;
				else if (start_x == end_x || start_y == end_y)
					feature.setClosed(true);
				else if (start_x == minx) {
					if (end_x == maxx) {
						p1.lineTo(maxx, end_y);
						p1.lineTo(maxx, miny);
						p1.lineTo(minx, miny);
						feature.setClosed(true);
					}
					else if (end_y == miny) {
						p1.lineTo(minx, miny);
						feature.setClosed(true);
					}
					else if (end_y == maxy) {
						p1.lineTo(minx, maxy);
						feature.setClosed(true);
					}
				}
				else if (start_x == maxx) {
					if (end_x == minx) {
						p1.lineTo(minx, end_y);
						p1.lineTo(minx, maxy);
						p1.lineTo(maxx, maxy);
						feature.setClosed(true);
					}
					else if (end_y == miny) {
						p1.lineTo(maxx, miny);
						feature.setClosed(true);
					}
					else if (end_y == maxy) {
						p1.lineTo(maxx, maxy);
						feature.setClosed(true);
					}
				}
				else if (start_y == miny) {
					if (end_y == maxy) {
						p1.lineTo(end_x, maxy);
						p1.lineTo(minx, maxy);
						p1.lineTo(minx, miny);
						feature.setClosed(true);
					}
					else if (end_x == minx) {
						p1.lineTo(minx, miny);
						feature.setClosed(true);
					}
					else if (end_x == maxx) {
						p1.lineTo(maxx, miny);
						feature.setClosed(true);
					}
				}
				else if (start_y == maxy) {
					if (end_y == miny) {
						p1.lineTo(end_x, miny);
						p1.lineTo(maxx, miny);
						p1.lineTo(maxx, maxy);
						feature.setClosed(true);
					}
					else if (end_x == minx) {
						p1.lineTo(minx, maxy);
						feature.setClosed(true);
					}
					else if (end_x == maxx) {
						p1.lineTo(maxx, maxy);
						feature.setClosed(true);
					}
				}
			}
		}
	}

	/**
	 * Casts both arguments to PathFeature and returns the difference of their bounds widths
	 * truncated to int, so widths less than 1 apart compare as equal.
	 */
	public int compare(Object o1, Object o2) {
		PathFeature f1 = (PathFeature)o1;
		PathFeature f2 = (PathFeature)o2;
		return (int)(f1.getBounds().getWidth() - f2.getBounds().getWidth());
	}

	public String toString() {
		return "GEBCO ASCII";
	}
}
