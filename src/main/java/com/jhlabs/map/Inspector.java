/*
 * A tabbed pane that groups the layer, style and view panels of one map. setMap passes a new map
 * to all three panels, and close hides the pane.
 */
package com.jhlabs.map;

import javax.swing.JTabbedPane;

public class Inspector extends JTabbedPane {
	private LayerPanel layersPanel;

	private StylePanel stylesPanel;

	private ViewPanel viewsPanel;

	/**
	 * Each panel receives this inspector as well as the controller and the map.
	 */
	public Inspector(MapController controller, Map map) {
		layersPanel = new LayerPanel(this, controller, map);
		stylesPanel = new StylePanel(this, controller, map);
		viewsPanel = new ViewPanel(this, controller, map);

		addTab("Layers", null, layersPanel);
		addTab("Styles", null, stylesPanel);
		addTab("Views", null, viewsPanel);
	}

	public void setMap( Map map ) {
		layersPanel.setMap(map);
		stylesPanel.setMap(map);
		viewsPanel.setMap(map);
	}

	public boolean needsDoneButton() {
		return true;
	}

	public void close() {
		setVisible( false );
		revalidate();
	}
}
