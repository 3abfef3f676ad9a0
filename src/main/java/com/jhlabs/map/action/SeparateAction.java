/*
 * Splits each selected path into separate features, one per contour. The action is enabled only
 * with a map, a non-empty selection and an unlocked active layer. It does no editing itself and
 * passes the map to a SeparateTask run through the document.
 */
package com.jhlabs.map.action;

import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SeparateAction extends MapAction {

    public SeparateAction() {
        super("separate");
        putValue(AbstractAction.SHORT_DESCRIPTION,"Separate");
        putValue(AbstractAction.LONG_DESCRIPTION, "Separate selected paths into their contours.");
    }

    public boolean isEnabled() {
        Map map = getMap();
        if (map == null || map.numSelected() <= 0) {
            return false;
        }
        Layer activeLayer = map.getActiveLayer();
        return activeLayer != null && !activeLayer.isLocked();
    }

    public void actionPerformed(ActionEvent e) {
        // All changes are made inside SeparateTask, which the document runs as a single task.
        getDocument().doTask(new SeparateTask(getMap()));
    }
}
