/*
 * Configures the inherited arrange behaviour with the SEND_TO_BACK mode and the menu text for
 * sending selected features to the back.
 */
package com.jhlabs.map.action;

import javax.swing.AbstractAction;

public class SendToBackAction extends ArrangeAction {

    public SendToBackAction() {
        super("sendToBack", SEND_TO_BACK);
        putValue(AbstractAction.SHORT_DESCRIPTION, "Send to Back");
        putValue(AbstractAction.LONG_DESCRIPTION, "Sends the selected features to the back of their layer.");
    }
}
