/*
 * Combine action in SUBTRACT mode; per its description, it creates a new path by subtracting the
 * other selected paths from the first.
 */
package com.jhlabs.map.action;

import javax.swing.AbstractAction;

public class SubtractAction extends CombineAction {

    public SubtractAction() {
        super("subtract","SubtractAction.gif", CombineTask.SUBTRACT);
        putValue(AbstractAction.SHORT_DESCRIPTION,"Subtract paths");
        putValue(AbstractAction.LONG_DESCRIPTION,"Create a new path by subtracting from the first selected path");
    }
}
