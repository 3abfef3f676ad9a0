/*
 * Combine action in XOR mode, creating a new path from the exclusive-or of the selected paths.
 */
package com.jhlabs.map.action;

import javax.swing.AbstractAction;

public class XorAction extends CombineAction {

    public XorAction() {
        super("xor","XorAction.gif", CombineTask.XOR);
        putValue(AbstractAction.SHORT_DESCRIPTION,"Xor paths");
        putValue(AbstractAction.LONG_DESCRIPTION,"Create a new path from the exclusive-or of the selected paths");
    }
}
