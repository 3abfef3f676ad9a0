package com.jhlabs.map;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Answers the next modal dialog that the program shows, from a helper thread: the dialog is
 * edited on the event thread and closed with one of its buttons, so a test never waits on it.
 */
final class Dialogs {
    private Dialogs() {
    }

    /** Starts a daemon thread that waits for a dialog (two minutes at most), edits it and presses button. */
    static Thread answer(final String button, final Consumer<Window> edit) {
        Thread driver = new Thread(() -> {
            for (int i = 0; i < 2400; i++) {
                for (final Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && ((JDialog)w).isModal()) {
                        try {
                            SwingUtilities.invokeAndWait(() -> {
                                if (edit != null)
                                    edit.accept(w);
                                for (AbstractButton b : findAll(w, AbstractButton.class))
                                    if (button.equals(b.getText())) {
                                        b.doClick();
                                        break;
                                    }
                            });
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "dialog answer");
        driver.setDaemon(true);
        driver.start();
        return driver;
    }

    static <T> List<T> findAll(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(findAll((Container)child, type));
        }
        return found;
    }
}
