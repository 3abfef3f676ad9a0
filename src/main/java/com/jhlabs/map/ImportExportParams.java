/*
 * Bundles the inputs of an import or export: the map, a file or URL, an optional input or output
 * stream, a display name, a target layer and bounds. Each constructor chains down to the map-only
 * one, which reads the application singleton and its current map view when the map is not null;
 * the file and URL constructors then fill in the name and the url. Importers and exporters read
 * what they need through the getters.
 */
package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.app.StatusDisplay;
import com.jhlabs.map.geom.DRectangle;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImportExportParams {
	private Map map;

	private MapApplication application;

	private MapView view;

	private StatusDisplay statusDisplay;

	private InputStream inputStream;

	private OutputStream outputStream;

	private URL url;

	private File file;

	private String name;

	private Layer layer;

	private DRectangle bounds;

	/**
	 * With a null map, the application, view and status display all stay null.
	 */
	public ImportExportParams(Map map) {
		this.map = map;
		if (map != null) {
			application = MapApplication.getInstance();
			// Both branches end with the application as the status display, since getStatusDisplay
			// returns the value just assigned.
			statusDisplay = application;
			view = application.getCurrentMapView();
			if (view != null) {
				statusDisplay = getStatusDisplay();
			} else {
				statusDisplay = application;
			}
		}
	}

	public ImportExportParams(Map map, File file, InputStream s) {
		this(map, file);
		inputStream = s;
	}

	public ImportExportParams(Map map, File file, OutputStream s) {
		this(map, file);
		outputStream = s;
	}

	public ImportExportParams(Map map, File file) {
		this(map);
		this.file = file;
		if (file != null) {
			name = file.getName();
			try {
				// If the conversion fails the url stays null, and getMimeType then returns
				// text/plain.
				url = file.toURL();
			} catch (MalformedURLException e) {
			}
		}
	}

	public ImportExportParams(Map map, URL url, InputStream s) {
		this(map, url);
		inputStream = s;
	}

	public ImportExportParams(Map map, URL url, OutputStream s) {
		this(map, url);
		outputStream = s;
	}

	public ImportExportParams(Map map, URL url) {
		this(map);
		this.url = url;
		// Unlike the file constructor, this name keeps the path: "file:/maps/a.txt" gives
		// "/maps/a.txt".
		name = url.getFile();
	}

	public Map getMap() {
		return map;
	}

	public Application getApplication() {
		return application;
	}

	public MapView getMapView() {
		return view;
	}

	public StatusDisplay getStatusDisplay() {
		return statusDisplay;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public URL getURL() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public Frame getFrame() {
		return application.getFrame();
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}

	public Layer getLayer() {
		return layer;
	}

	/**
	 * Opens a connection to ask for the content type, which can be null when the source does not
	 * say; without a url it falls back to text/plain.
	 */
	public String getMimeType() throws IOException {
		if (url != null)
			return url.openConnection().getContentType();
		return "text/plain";
	}

	public void setBounds(DRectangle bounds) {
		this.bounds = bounds;
	}

	public DRectangle getBounds() {
		return bounds;
	}
}
