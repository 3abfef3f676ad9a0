/*
 * A panel showing the type, style, ID, geometry type and orientation of the selected feature. The
 * constructor builds a label grid and registers the panel as a listener on the given map. On each
 * selection change it fills the labels from the first selected object, or clears them and disables
 * the panel when nothing is selected; other map events are ignored.
 */
package com.jhlabs.map;

import com.jhlabs.awt.SuperGridLayout;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class InfoPanel extends JPanel implements MapListener {
	private MapController controller;

	protected Map map;

	private Feature feature;

	private JLabel typeLabel;

	private JLabel styleLabel;

	private JLabel geometryLabel;

	private JLabel orientationLabel;

	private JLabel idLabel;

	private JPanel mainPanel;

	private JComboBox styleCombo;

	public InfoPanel(MapController controller, Map map) {
		this.controller = controller;
		this.map = map;

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		SuperGridLayout sgl;
		add(mainPanel = new JPanel(), BorderLayout.CENTER);
		mainPanel.setLayout(sgl = new SuperGridLayout(2, 2));
		sgl.setColWeight(1, 1);
		mainPanel.add(new JLabel("Type:", SwingConstants.RIGHT));
		mainPanel.add(typeLabel = new JLabel(""));
		mainPanel.add(new JLabel("Style:", SwingConstants.RIGHT));
		mainPanel.add(styleLabel = new JLabel(""));
		mainPanel.add(new JLabel("ID:", SwingConstants.RIGHT));
		mainPanel.add(idLabel = new JLabel(""));
		mainPanel.add(new JLabel("Geometry:", SwingConstants.RIGHT));
		mainPanel.add(geometryLabel = new JLabel(""));
		mainPanel.add(new JLabel("Orientation:", SwingConstants.RIGHT));
		mainPanel.add(orientationLabel = new JLabel(""));

		add(new JPanel(), BorderLayout.SOUTH);

		// The panel listens only to the map it was built with; nothing here moves it to another
		// map.
		map.addMapListener(this);
	}

	/**
	 * Only SELECTION_CHANGED events are handled; every other event type leaves the labels as they
	 * are.
	 */
	public void mapChanged(MapEvent event) {
		if (event.type == MapEvent.SELECTION_CHANGED) {
			if (map.numSelected() != 0) {
				// With several objects selected, only the first one the enumeration returns is
				// shown.
				Enumeration e = map.selectedObjects();
				feature = (Feature) e.nextElement();
				typeLabel.setText(feature.getType());
				styleLabel.setText(feature.getStyle().toString());
				Object id = feature.getObjectID();
				// An object without an ID shows an empty label rather than the text null.
				idLabel.setText(id != null ? id.toString() : "");
				geometryLabel.setText(feature.getGeometry().getType());
				// Only point features have an orientation; for every other feature type the label
				// is cleared.
				if (feature instanceof PointFeature) {
					orientationLabel.setText(String
							.valueOf(((PointFeature) feature).getOrientation()));
				} else {
					orientationLabel.setText("");
				}
				mainPanel.setEnabled(true);
			} else {
				feature = null;
				typeLabel.setText("");
				styleLabel.setText("");
				idLabel.setText("");
				geometryLabel.setText("");
				orientationLabel.setText("");
				mainPanel.setEnabled(false);
			}
		}
	}
}
