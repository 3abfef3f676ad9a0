/*
 * Arrange action preset to BRING_TO_FRONT, which moves the selected features to the end of their
 * layer's feature list.
 */
package com.jhlabs.map.action;

import javax.swing.Action;

public class BringToFrontAction extends ArrangeAction {

	public BringToFrontAction() {
		super("bringToFront", BRING_TO_FRONT);
		putValue(Action.SHORT_DESCRIPTION, "Bring to Front");
		putValue(Action.LONG_DESCRIPTION, "Brings the selected features to the front of their layer.");
	}
}
