/*
 * Combine action in UNION mode, creating one new path from the union of all the selected paths.
 */
package com.jhlabs.map.action;

import javax.swing.AbstractAction;

public class UnionAction extends CombineAction {

    public UnionAction() {
        super("union","UnionAction.gif", CombineTask.UNION);
        putValue(AbstractAction.SHORT_DESCRIPTION,"Union paths");
        putValue(AbstractAction.LONG_DESCRIPTION,"Create a new path from the union of the selected paths");
    }
}
