/*
 * Panel for an earthquake layer that shows the class-wide server list in a scrolling list below a
 * "Servers:" label, inside a 4-pixel empty border.
 */
package com.jhlabs.map.layer;

import com.jhlabs.app.Validatable;
import com.jhlabs.swing.NumericTextField;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A convenient customizer class for EarthquakeLayers.
 *
 */

class EarthquakeLayerCustomizer extends JPanel implements Validatable {
	private EarthquakeLayer layer;
	private JScrollPane scrollpane;
	private JList serverTable;
	private NumericTextField portField;

	/**
	 * Constructor.
	 */
	public EarthquakeLayerCustomizer( EarthquakeLayer layer ) {
		this.layer = layer;
		
		setLayout( new BorderLayout() );
		setBorder( BorderFactory.createEmptyBorder(4, 4, 4, 4) );
		add( new JLabel("Servers:"), BorderLayout.NORTH );
		// The list shows the entries of the shared static array, not a per-layer copy.
		serverTable = new JList( EarthquakeLayer.servers );
		scrollpane = new JScrollPane(serverTable);
		add( scrollpane, BorderLayout.CENTER );
	}

	/**
	 * Applying the panel changes nothing on the layer.
	 */
	public void applyChanges() {
	}
}
