package com.jhlabs.map.action;

import com.jhlabs.map.MapAction;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapView;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;

/**
 * Opens the render dialog for the current view, set to the area chosen with the select area tool
 * if there is one.
 */
public class PrintAreaAction extends MapAction {

	public PrintAreaAction() {
		super("printArea");
	}

	public boolean isEnabled() {
		return getMapView() != null;
	}

	public void actionPerformed(ActionEvent e) {
		MapView view = getMapView();
		if (view == null)
			return;
		MapApplication application = getMapApplication();
		application.busyCursor(true);
		RenderDialog dialog = new RenderDialog(application, view);
		dialog.initialize();
		Rectangle2D area = view.getMap().getSelectedRectangle();
		if (area != null)
			dialog.setArea(area);
		application.busyCursor(false);
		application.showInternalDialog(dialog);
	}
}
