/*
 * Opens a dialog where the user enters a centre point and a width, then zooms the current map view
 * to that location. When the dialog is built, the view's centre is converted from the map's
 * coordinate system into its input coordinate system for display; doLoad converts the entered
 * point back before calling MapView.zoomTo. The Show button, and action events from the location
 * component and the width field, all lead to doLoad.
 */
package com.jhlabs.map.action;

import com.jhlabs.app.AppDialog;
import com.jhlabs.map.CoordinateSystem;
import com.jhlabs.map.LocationComponent;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapAction;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapView;
import com.jhlabs.map.Unit;
import com.jhlabs.map.UnitTextField;
import com.jhlabs.map.Units;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ZoomToLocationAction extends MapAction {

	/**
	 * Takes its frame, localized labels and current map view from the owning action.
	 */
	static class LocationDialog extends AppDialog implements ActionListener {

		private final ZoomToLocationAction action;

		private UnitTextField wText;
		private JButton loadButton;
		private JButton closeButton;
		private JComboBox mapType;
		private LocationComponent location;
		private CoordinateSystem coordinateSystem;
		/**
		 * Coordinate system the user types in; falls back to the map's own system when the map
		 * defines none.
		 */
		private CoordinateSystem inputCoordinateSystem;

		public LocationDialog(ZoomToLocationAction action) {
			super(action.getFrame(), action.localize("zoomToLocation.title"), true);
			this.action = action;

			coordinateSystem = null;
			inputCoordinateSystem = null;
			MapView view = action.getMapView();
			Map map = null;
			Rectangle2D bounds;
			Unit unit;
			if (view != null) {
				map = view.getMap();
				coordinateSystem = map.getCoordinateSystem();
				inputCoordinateSystem = map.getInputCoordinateSystem();
				if (inputCoordinateSystem == null) {
					inputCoordinateSystem = coordinateSystem;
				}
				bounds = view.getViewBounds();
				unit = map.getUnits();
			} else {
				bounds = new DRectangle();
				unit = Units.METRES;
			}

			getContentPane().setLayout(new BorderLayout());
			JPanel panel;
			getContentPane().add(panel = new JPanel(), BorderLayout.CENTER);
			panel.setLayout(new BorderLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			panel.add(location = new LocationComponent(inputCoordinateSystem, unit), BorderLayout.NORTH);
			location.add(new JLabel(action.localize("zoomToLocation.width"), SwingConstants.RIGHT));
			location.add(wText = new UnitTextField(unit));

			getContentPane().add(panel = new JPanel(), BorderLayout.SOUTH);
			panel.add(loadButton = new JButton(action.localize("zoomToLocation.show")));
			panel.add(closeButton = new JButton(action.localize("close")));

			location.addActionListener(this);
			wText.addActionListener(this);
			loadButton.addActionListener(this);
			closeButton.addActionListener(this);

			// For view bounds spanning x 0 to 2000 and y 0 to 1000, the centre shown is (1000,
			// 500) and the width field shows 2000; without a view the defaults are (0, 0) and
			// 1000.
			DPoint p = new DPoint(0, 0);
			if (view != null) {
				p = new DPoint(bounds.getCenterX(), bounds.getCenterY());
				wText.setValue(bounds.getWidth());
			} else {
				wText.setValue(1000);
			}
			// The point is converted only when a map coordinate system exists; otherwise it is
			// shown unchanged.
			if (coordinateSystem != null) {
				p = CoordinateSystem.convert(p, coordinateSystem, inputCoordinateSystem);
			}
			location.setXYLocation(p.x, p.y);

			dialog.getRootPane().setDefaultButton(loadButton);

			pack();
		}

		private String getSelectedMapType() {
			return mapType == null ? null : (String)mapType.getSelectedItem();
		}

		/**
		 * Looks up the view again on each call, so the zoom goes to whichever view is current at
		 * that moment; a parse error in the fields, or having no view, just beeps.
		 */
		private void doLoad() {
			MapView view = action.getMapView();
			if (view != null) {
				try {
					DPoint p = location.getXYLocation();
					p = CoordinateSystem.convert(p, inputCoordinateSystem, coordinateSystem);
					double w = wText.getValue();
					view.zoomTo(p.x, p.y, w);
				} catch (ParseException e) {
					getToolkit().beep();
				}
			} else {
				getToolkit().beep();
			}
		}

		/**
		 * Close only hides the dialog; the other three sources all trigger a zoom.
		 */
		public void actionPerformed(ActionEvent event) {
			Object source = event.getSource();
			if (source == closeButton) {
				setVisible(false);
			} else if (source == loadButton || source == location || source == wText) {
				doLoad();
			}
		}
	}

	public ZoomToLocationAction() {
		super("zoomToLocation", null, "zoomToLocation.gif");
	}

	/**
	 * The busy cursor covers building the dialog and showing it.
	 */
	public void actionPerformed(ActionEvent e) {
		MapApplication application = (MapApplication)getApplication();
		application.busyCursor(true);
		LocationDialog dialog = new LocationDialog(this);
		application.showInternalDialog(dialog);
		application.busyCursor(false);
	}
}
