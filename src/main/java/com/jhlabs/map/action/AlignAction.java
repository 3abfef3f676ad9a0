/*
 * Menu action for aligning the selected features. It is enabled only when something is selected on
 * an unlocked active layer. It asks AlignDialog for a set of align flags and passes any non-zero
 * set to the document as an AlignTask.
 */
package com.jhlabs.map.action;

import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapAction;

import java.awt.event.ActionEvent;

public class AlignAction extends MapAction {
	/**
	 * Each flag is its own bit, so one horizontal and one vertical choice OR into a single int,
	 * e.g. LEFT|TOP = 1|8 = 9.
	 */
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 1<<1;
	public static final int ALIGN_HCENTER = 1<<2;
	public static final int ALIGN_TOP = 1<<3;
	public static final int ALIGN_BOTTOM = 1<<4;
	public static final int ALIGN_VCENTER = 1<<5;

	public AlignAction() {
		super("align", null, "AlignLeft24.gif");
		putValue(SHORT_DESCRIPTION, "Align...");
		putValue(LONG_DESCRIPTION, "Align the edges of selected features.");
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
		AlignDialog dialog = new AlignDialog();
		int ops = dialog.showDialog(getFrame());
		// Zero means Cancel, or both groups left alone, so no task is queued.
		if (ops != 0)
			getDocument().doTask(new AlignTask(getMap(), ops));
	}
}
