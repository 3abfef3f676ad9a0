/*
 * A form panel for editing an image feature's URL and bounds in a modal OK/Cancel dialog.
 * showDialog fills the fields through setObject, and only on OK writes them back: the URL through
 * setURL, which reloads the image when the text changed, and the bounds as a new DRectangle
 * geometry.
 */
package com.jhlabs.map;

import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.map.geom.DRectangle;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class ImageFeatureCustomizer extends FeatureCustomizer {
	private AreaComponent area;

	private JTextField urlField;

	private AngleTextField angleField;

	public ImageFeatureCustomizer(Unit units) {
		super();
		setLayout(new SuperGridLayout(3, 2));
		add(new JLabel("Image URL:", SwingConstants.RIGHT),
				ParagraphLayout.NEW_PARAGRAPH);
		add(urlField = new JTextField(50));
		add(new JLabel("Bounds:", SwingConstants.RIGHT),
				ParagraphLayout.NEW_PARAGRAPH);
		// The units given to the constructor go to the area editor, which shows and reads the
		// bounds in them.
		add(area = new AreaComponent(units));
	}

	public void setObject(Object object) {
		ImageFeature feature = (ImageFeature) object;
		urlField.setText(feature.getURL());
		area.setArea(feature.getBounds());
	}

	/**
	 * Returns true only on OK; Cancel or closing the dialog leaves the feature untouched.
	 */
	public boolean showDialog(Component parent, ImageFeature feature) {
		setObject(feature);
		if (JOptionPane.showConfirmDialog(parent, this, "Image",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			feature.setURL(urlField.getText());
			feature.setGeometry(new DRectangle(area.getArea()));
			return true;
		} else {
			return false;
		}
	}
}
