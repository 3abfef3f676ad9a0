/*
 * Ties a Map to the application's document framework. The constructor builds an empty Map with the
 * given units and, when asked, one feature layer. writeFile records the view and frame bounds of
 * each open map window in the map, then streams the map through a MapWriter, gzipped when the file
 * name ends in ".gz". copyToClipboard places clones of the selected features on a clipboard.
 * readFile always throws, and dispose and removeView drop the document's references to the map and
 * the overview window.
 */
package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;

import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * A map document is a map/application bridge.
 * It provides the saving needed for maps.
 */

public class MapDocument extends Document {
	protected Map map;
	public transient DocumentWindow overviewWindow = null;
	
	public MapDocument(Application application, Unit units) {
		this(application, units, true, 500, 500);
	}

	public MapDocument(Application application, Unit units, boolean firstDefaultLayer, double gridWidth, double gridHeight) {
		super(application);
		// The undo depth comes from the "map.undoLevel" property and defaults to 1.
		undoManager.setLimit(application.getIntegerProperty("map.undoLevel", 1));
		map = new Map();
		map.setUnits(units);
		
		// When a default layer is requested and either grid size is zero or negative, both sizes
		// are read from properties, each defaulting to 500.
		if (firstDefaultLayer && (gridWidth<=0 || gridHeight<=0)) {
			gridHeight = application.getDoubleProperty("map.grid.defaultY", 500.0);
			gridWidth = application.getDoubleProperty("map.grid.defaultX", 500.0);
		}
		if (firstDefaultLayer)
			map.addLayer(new com.jhlabs.map.layer.FeatureLayer("Layer 1"));
	}
	
	public void newDocument() {
	}

	public Map getMap() {
		return map;
	}

	public void readFile(File file) throws IOException {
		throw new IOException("readFile not supported");
	}
	
	public void writeFile(File file) throws IOException {
		// Each entry holds a window's logical view bounds, its frame bounds and whether it is an
		// overview.
		Vector windowInfos = new Vector();
		Enumeration e = getViews();
		while (e.hasMoreElements()) {
			DocumentWindow window = (DocumentWindow)e.nextElement();
			// Only MapWindow views are recorded; any other kind of view is skipped.
			if (window instanceof MapWindow) {
				MapWindow mw = (MapWindow)window;
				MapView mv = mw.getMapView();
				windowInfos.addElement(new MapWindowInfo(mv.getViewBounds(), mw.getBounds(), mv.isOverview()));
			}
		}
		// With no map windows open, the map stores null rather than an empty list.
		if (windowInfos.size()==0)
			windowInfos = null;
		map.windows = windowInfos;
		
		MapExport ie = new MapWriter(); 
		// The test ignores case, so "world.map.GZ" is compressed as well.
		boolean zip = file.getName().toLowerCase().endsWith(".gz");
		OutputStream os = new FileOutputStream(file);
		if (zip)
			os = new GZIPOutputStream(os);
		ie.exportData(new ImportExportParams(map, file, os));
		// Closing the outer stream also closes the file stream, and for GZIP it first writes the
		// compressed trailer.
		os.close();
	}
	
	public void copyToClipboard(Clipboard clipboard) {
		Collection copies = new ArrayList();

		Enumeration e = map.selectedObjects();
		while (e.hasMoreElements()) {
			Feature f = (Feature)e.nextElement();
			// Clones go on the clipboard, so it holds copies rather than the map's own feature
			// objects.
			Feature fcopy = (Feature)f.clone();
			copies.add(fcopy);
		}

		MapSelection sel = new MapSelection(copies);
		// The selection object is passed both as the contents and as the clipboard owner.
		clipboard.setContents(sel, sel);
	}
	
	public void removeView(Object view) {
		super.removeView(view);
		// This forgets the overview window once that window is removed as a view.
		if (view==overviewWindow)
			overviewWindow = null;
	}
	
	public void dispose() {
		if (Application.debugLevel>0)
			System.out.println("MapDocument.dispose()");
		map = null;
		overviewWindow = null;
	}
	
	public void finalize() {
		if (Application.debugLevel>0)
			System.out.println("map document finalize");
	}
}
