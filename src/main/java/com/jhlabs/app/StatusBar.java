package com.jhlabs.app;

import com.jhlabs.awt.SuperGridLayout;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel that can be used to provide an etched (beveled) border
 * to hold labels.
 */
public class StatusBar extends JPanel {

    public StatusBar() {
        SuperGridLayout sgl;
        setLayout(sgl = new SuperGridLayout(1, 0));
        sgl.setColWeight(0, 1);
        setBorder(BorderFactory.createEtchedBorder());
    }

    /**
     * Override this to return space around the edge of the panel (so we can
     * leave room for the etched border).
     */
    public Insets getInsets() {
        // A fixed 5 pixels on every side, whatever the etched border's own insets are. A new
        // Insets is returned on each call.
        return new Insets(5, 5, 5, 5);
    }
}
