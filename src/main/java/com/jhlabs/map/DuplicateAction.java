/*
 * Action that copies every selected feature into the active layer as one document task.
 * DuplicateTask clones each selected feature, adds the clones through AddRemoveTask between
 * startTask and endTask, then clears the selection. The action is enabled only when something is
 * selected and the active layer exists and is not locked.
 */
package com.jhlabs.map;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.Action;

public class DuplicateAction extends MapAction
{
	static class DuplicateTask extends AddRemoveTask
	{
		private final DuplicateAction action;

		public DuplicateTask(DuplicateAction action, Map map)
		{
			super(map);
			this.action = action;
		}

		public void doTask()
		{
			startTask();
			Map map = action.getMap();
			Layer layer = map.getActiveLayer();
			for (Enumeration et = map.selectedObjects(); et.hasMoreElements(); )
			{
				Feature feature = (Feature)et.nextElement();
				addFeature(layer, (Feature)feature.clone());
			}
			// Clearing the selection keeps the originals from being picked up by the next
			// duplicate.
			map.deselectAll();

			endTask();
		}
	}

	public DuplicateAction()
	{
		super("duplicate");
		putValue(Action.SHORT_DESCRIPTION, "Duplicate");
		putValue(Action.LONG_DESCRIPTION, "Duplicate the selected objects in place");
	}

	public boolean isEnabled()
	{
		Map map = getMap();
		if (map == null || map.numSelected() < 1)
			return false;
		Layer l = map.getActiveLayer();
		return l != null && !l.isLocked();
	}

	public void actionPerformed(ActionEvent e)
	{
		getDocument().doTask(new DuplicateTask(this, getMap()));
	}
}
