/*
 * A menu entry that brings one document window forward. It stores the window's unique ID rather
 * than the window, and looks the window up through the application instance on each use, so an
 * entry whose window is gone does nothing. It listens to the window's document and refreshes its
 * label from the window title. dispose must be called to detach that listener.
 */
package com.jhlabs.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * A Menu item for selecting a window.
 * Used to build the Windows menu in Document menubars.
 */
class WindowMenuItem extends JMenuItem
        implements ActionListener, PropertyChangeListener {

    private int windowID;

    public WindowMenuItem(DocumentWindow window) {
        super(window.getWindowTitle());
        windowID = window.getUniqueID();
        addActionListener(this);
        window.getDocument().addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        Object source = e.getSource();
        String p = e.getPropertyName();
        if (source instanceof Document &&
                (p.equals("file") || p.equals("changed") || p.equals("views"))) {
            // The label update runs later on the event thread. The window is looked up again there
            // because it may have closed in the meantime.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    DocumentWindow window =
                            Application.getApplicationInstance().getWindow(windowID);
                    if (window != null) {
                        setText(window.getWindowTitle());
                    }
                }
            });
        }
    }

    public void dispose() {
        DocumentWindow window = Application.getApplicationInstance().getWindow(windowID);
        if (window != null) {
            window.getDocument().removePropertyChangeListener(this);
        }
    }

    public void actionPerformed(ActionEvent e) {
        DocumentWindow window =
                Application.getApplicationInstance().getWindow(windowID);
        if (window != null) {
            if (window.isVisible()) {
                window.toFront();
            } else {
                window.setVisible(true);
            }
        }
    }
}
