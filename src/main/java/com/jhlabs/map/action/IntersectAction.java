/*
 * Combine action preset to CombineTask.INTERSECT, which keeps only the area common to all selected
 * paths.
 */
package com.jhlabs.map.action;

import javax.swing.Action;

public class IntersectAction extends CombineAction {

	public IntersectAction() {
		super("intersect", "IntersectAction.gif", CombineTask.INTERSECT);
		putValue(Action.SHORT_DESCRIPTION, "Intersect paths");
		putValue(Action.LONG_DESCRIPTION, "Create a new path from the intersection of the selected paths");
	}
}
