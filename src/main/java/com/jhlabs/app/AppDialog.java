/*
 * Wraps a JDialog built in the constructor and forwards packing, showing, disposal, cursor and
 * toolkit calls to it. Callers work through the wrapper, while getDialog exposes the underlying
 * window for things such as positioning.
 */
package com.jhlabs.app;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * A dialog of the application: a wrapper around a JDialog, shown through
 * Application.showInternalDialog or directly.
 */
public class AppDialog {

    protected JDialog dialog;

    public AppDialog(Frame owner, String title, boolean modal) {
        // Dialogs are resizable unless the four-argument constructor is told otherwise.
        this(owner, title, modal, true);
    }

    public AppDialog(Frame owner, String title, boolean modal, boolean resizable) {
        dialog = new JDialog(owner, title, modal);
        dialog.setResizable(resizable);
    }

    public JDialog getDialog() {
        return dialog;
    }

    public Container getContentPane() {
        return dialog.getContentPane();
    }

    public void pack() {
        dialog.pack();
    }

    public void show() {
        dialog.setVisible(true);
    }

    public void setVisible(boolean visible) {
        dialog.setVisible(visible);
    }

    public void dispose() {
        dialog.dispose();
    }

    public Toolkit getToolkit() {
        return dialog.getToolkit();
    }

    public void setCursor(Cursor cursor) {
        dialog.setCursor(cursor);
    }

    public void setDefaultButton(JButton button) {
        // Registers the button on the root pane, so pressing Enter in the dialog triggers it.
        dialog.getRootPane().setDefaultButton(button);
    }

    /**
     * Select the text of a field and give it the focus when the dialog opens.
     */
    public void selectTextField(final JTextField field) {
        // The text is selected at once, but focus is requested only in windowOpened, because a
        // component cannot take focus before its window is shown. Each call adds another listener.
        field.selectAll();
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                field.requestFocusInWindow();
            }
        });
    }
}
