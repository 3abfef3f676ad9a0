/*
 * Action that merges the selected features using one CombineTask operation code. It needs at least
 * two selected features on an unlocked active layer.
 */
package com.jhlabs.map.action;

import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapAction;

import java.awt.event.ActionEvent;

public class CombineAction extends MapAction {
    private int operation;

    public CombineAction(String name, String icon, int operation) {
		super(name, null, icon);
		this.operation = operation;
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
	    getDocument().doTask(new CombineTask(getMap(), operation));
	}
}
