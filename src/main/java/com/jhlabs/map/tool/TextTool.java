package com.jhlabs.map.tool;

import com.jhlabs.app.Task;
import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.Map;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.TextFeature;
import com.jhlabs.map.TextFeatureCustomizer;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Geometry;

import javax.swing.JOptionPane;

/**
 * Text tool: a click opens the text dialog and adds the new text feature as an undoable task.
 */
public class TextTool extends DrawingTool {
	/**
	 * Starts at 1 and then follows the size of the last accepted text, so new text reuses it.
	 */
	protected float defaultSize = 1;

	public void doDrag(boolean erase) {
		if (!erase)
			view.showPosition(currX, currY);
	}

	public void doEndDrag() {
		Map map = view.getMap();
		DPoint p = getCurrentPoint();
		TextFeatureCustomizer customizer = new TextFeatureCustomizer(map.getUnits());
		// Starts with empty text; the dialog supplies the content.
		TextFeature feature = makeTextFeature("", new DPoint(p.getX(), p.getY()), map.getCurrentStyle());

		// Shift places the text along the selected path's geometry instead of at the click point.
		if (event.isShiftDown()) {
			Feature f = map.selectedObject();
			if (f != null && f instanceof PathFeature)
				feature.setGeometry((Geometry)f.getGeometry().clone());
		}
		feature.setTextSize(defaultSize);

		customizer.setMap(map);
		// Cancelling discards the feature and leaves defaultSize unchanged.
		if (customizer.showDialog(view, feature)) {
			// Measured after the dialog, so it reflects the entered text and size, and before it is
			// added as an undoable task.
			feature.measure();

			Task task = new NewFeatureTask(map, map.getActiveLayer(), feature, "Text");

			view.getMapDocument().doTask(task);
			defaultSize = feature.getTextSize();
			warnAboutTextStyle(map);
		}
	}

	/**
	 * Subclasses can override this to create other text features.
	 */
	protected TextFeature makeTextFeature(String text, DPoint geometry, FeatureStyle style) {
		return new TextFeature(text, geometry, style);
	}

	protected void warnAboutTextStyle(final Map map) {
		// A null text colour makes the new text invisible, so the user is warned after it is
		// added.
		if (map.getCurrentStyle().textColor == null)
			JOptionPane.showMessageDialog(
					view,
					new String[] { "The current style doesn't display text.", "Your text will be invisible until you set a text colour." },
					"Warning",
					JOptionPane.WARNING_MESSAGE);
	}

	public String getToolTipText() {
		return "Text tool";
	}
}
