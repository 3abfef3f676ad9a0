/*
 * Preferences tab for the database driver name, Java2D rendering hints and the experimental
 * threading switches. getPreferences fills the controls from the application property and from
 * static fields of MapView and MapViewport. setPreferences writes the selections back into those
 * static fields, which changes them for every reader of these fields, and records them in the
 * given Properties as strings produced by getHintName. Each combo box lists its hints in the same
 * order as its hint array, so a selected index maps directly to a hint.
 */
package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.awt.ParagraphLayout;

import java.awt.RenderingHints;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AdvancedPrefsPanel extends JPanel
		implements PreferencesPanel {
	private JTextField driverText;
	private JComboBox quality;
	private JComboBox antialias;
	private JComboBox textAntialias;
	private JComboBox dithering;
	private JCheckBox mtCheck;
	private JCheckBox ltCheck;

	/**
	 * Each array must match the addItem order in the constructor, because setPreferences indexes
	 * it with the combo's selected index.
	 */
	private Object[] qualityHints = new Object[] {
		RenderingHints.VALUE_RENDER_SPEED,
		RenderingHints.VALUE_RENDER_QUALITY,
		RenderingHints.VALUE_RENDER_DEFAULT,
	};
	private Object[] antialiasHints = new Object[] {
		RenderingHints.VALUE_ANTIALIAS_ON,
		RenderingHints.VALUE_ANTIALIAS_OFF,
		RenderingHints.VALUE_ANTIALIAS_DEFAULT,
	};
	private Object[] textAntialiasHints = new Object[] {
		RenderingHints.VALUE_TEXT_ANTIALIAS_ON,
		RenderingHints.VALUE_TEXT_ANTIALIAS_OFF,
		RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT,
	};
	private Object[] ditheringHints = new Object[] {
		RenderingHints.VALUE_DITHER_ENABLE,
		RenderingHints.VALUE_DITHER_DISABLE,
		RenderingHints.VALUE_DITHER_DEFAULT,
	};

	public AdvancedPrefsPanel() {
		setLayout(new ParagraphLayout());

		add(new JLabel("Database Driver:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		add(driverText = new JTextField(30));

		add(new JLabel("Optimize drawing for:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		add(quality = new JComboBox());
		quality.addItem(RenderingHints.VALUE_RENDER_SPEED);
		quality.addItem(RenderingHints.VALUE_RENDER_QUALITY);
		quality.addItem(RenderingHints.VALUE_RENDER_DEFAULT);

		add(new JLabel("Antialiasing:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		add(antialias = new JComboBox());
		antialias.addItem(RenderingHints.VALUE_ANTIALIAS_ON);
		antialias.addItem(RenderingHints.VALUE_ANTIALIAS_OFF);
		antialias.addItem(RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		add(new JLabel("Text Antialiasing:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		add(textAntialias = new JComboBox());
		textAntialias.addItem(RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		textAntialias.addItem(RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		textAntialias.addItem(RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);

		add(new JLabel("Dithering:", SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH);
		add(dithering = new JComboBox());
		dithering.addItem(RenderingHints.VALUE_DITHER_ENABLE);
		dithering.addItem(RenderingHints.VALUE_DITHER_DISABLE);
		dithering.addItem(RenderingHints.VALUE_DITHER_DEFAULT);

		add(mtCheck = new JCheckBox("Multi-threaded painting (experimental)"), ParagraphLayout.NEW_LINE);
		add(ltCheck = new JCheckBox("Multi-threaded layer loading (experimental)"), ParagraphLayout.NEW_LINE);
	}


	public void getPreferences(Application application) {
		// With no stored property, null is passed and the field is left empty.
		driverText.setText(application.getProperty("map.database-driver", null));
		// setSelectedItem selects the item equal to the current hint; on these non-editable combos
		// a value not in the list leaves the selection unchanged.
		quality.setSelectedItem(MapView.qualityHints);
		antialias.setSelectedItem(MapView.antialiasHints);
		textAntialias.setSelectedItem(MapView.textAntialiasHints);
		dithering.setSelectedItem(MapView.ditheringHints);
		mtCheck.setSelected(MapView.usePaintThread);
		ltCheck.setSelected(MapViewport.useLoadThreads);
	}

	public void setPreferences(Application application, Properties properties) {
		properties.put("map.database-driver", driverText.getText());
		// For example, choosing the second antialias item gives index 1, so antialiasHints[1] =
		// VALUE_ANTIALIAS_OFF is stored and later saved as "off".
		MapView.qualityHints = qualityHints[quality.getSelectedIndex()];
		MapView.antialiasHints = antialiasHints[antialias.getSelectedIndex()];
		MapView.textAntialiasHints = textAntialiasHints[textAntialias.getSelectedIndex()];
		MapView.ditheringHints = ditheringHints[dithering.getSelectedIndex()];
		MapView.usePaintThread = mtCheck.isSelected();
		MapViewport.useLoadThreads = ltCheck.isSelected();
		// The properties keep readable names rather than hint objects, for example "speed",
		// "quality", "on", "off" or "default".
		properties.put("java.rendering", getHintName(MapView.qualityHints));
		properties.put("java.antialiasing", getHintName(MapView.antialiasHints));
		properties.put("java.textAntialiasing", getHintName(MapView.textAntialiasHints));
		properties.put("java.dithering", getHintName(MapView.ditheringHints));
		properties.put("map.multithreaded-painting", MapView.usePaintThread ? "true" : "false");
		properties.put("map.multithreaded-loading", MapViewport.useLoadThreads ? "true" : "false");
	}

	/**
	 * Compares by identity, which works because RenderingHints values are shared constants.
	 * Several hint kinds map to the same "on" or "off", so only the property key tells which hint
	 * it was. Every DEFAULT value, and any other object, gives "default".
	 */
	public static String getHintName(Object value) {
		if (value == RenderingHints.VALUE_RENDER_SPEED) {
			return "speed";
		}
		if (value == RenderingHints.VALUE_RENDER_QUALITY) {
			return "quality";
		}
		if (value == RenderingHints.VALUE_ANTIALIAS_ON) {
			return "on";
		}
		if (value == RenderingHints.VALUE_ANTIALIAS_OFF) {
			return "off";
		}
		if (value == RenderingHints.VALUE_TEXT_ANTIALIAS_ON) {
			return "on";
		}
		if (value == RenderingHints.VALUE_TEXT_ANTIALIAS_OFF) {
			return "off";
		}
		if (value == RenderingHints.VALUE_DITHER_ENABLE) {
			return "on";
		}
		if (value == RenderingHints.VALUE_DITHER_DISABLE) {
			return "off";
		}
		return "default";
	}

	public String getTabTitle() {
		return "Advanced";
	}

	public String toString() {
		return "Advanced Preferences";
	}
}
