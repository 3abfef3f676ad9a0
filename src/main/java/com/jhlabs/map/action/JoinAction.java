/*
 * Action that merges two or more selected features on an unlocked active layer into one path. It
 * queues a JoinTask with append set to false.
 */
package com.jhlabs.map.action;

import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapAction;

import java.awt.event.ActionEvent;

public class JoinAction extends MapAction {

	public JoinAction() {
		super("join");
		putValue(SHORT_DESCRIPTION, "Join Paths");
		putValue(LONG_DESCRIPTION, "Create a new path by joining the selected paths");
	}

	public boolean isEnabled() {
		Map map = getMap();
		if (map != null && map.numSelected() >= 2) {
			Layer layer = map.getActiveLayer();
			return layer != null && !layer.isLocked();
		} else
			return false;
	}

	public void actionPerformed(ActionEvent e) {
		getDocument().doTask(new JoinTask(getMap(), false));
	}
}
