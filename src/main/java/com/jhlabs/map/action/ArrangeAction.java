/*
 * Base action for changing the stacking order of the selected features. It is enabled for a
 * non-empty selection on an unlocked active layer and queues an ArrangeTask carrying its operation
 * code.
 */
package com.jhlabs.map.action;

import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapAction;

import java.awt.event.ActionEvent;

public class ArrangeAction extends MapAction {
	public static final int BRING_FORWARD = 0;
	public static final int SEND_BACK = 1;
	public static final int BRING_TO_FRONT = 2;
	public static final int SEND_TO_BACK = 3;

	/**
	 * One of the four constants above, fixed at construction and passed unchanged to each
	 * ArrangeTask.
	 */
	private int operation;

	public ArrangeAction(String name, int operation) {
		super(name);
		this.operation = operation;
	}

	public boolean isEnabled() {
		Map map = getMap();
		if (map != null && map.numSelected() > 0) {
			Layer layer = map.getActiveLayer();
			return layer != null && !layer.isLocked();
		} else
			return false;
	}

	public void actionPerformed(ActionEvent e) {
		getDocument().doTask(new ArrangeTask(getMap(), operation));
	}
}
