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

    /** The answers still waiting for their dialog. */
    private static final List<Thread> waiting = java.util.Collections.synchronizedList(new ArrayList<Thread>());

    /**
     * Starts a daemon thread that waits for a modal dialog with this button (two minutes at most,
     * or until stopped), edits it and presses the button.
     */
    static Thread answer(final String button, final Consumer<Window> edit) {
        Thread driver = new Thread(() -> {
            for (int i = 0; i < 2400; i++) {
                for (final Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && ((JDialog)w).isModal()
                            && findAll((Container)w, AbstractButton.class).stream().anyMatch(b -> button.equals(b.getText()))) {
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
        waiting.add(driver);
        driver.start();
        return driver;
    }

    /**
     * Stops the answers still waiting: the gesture they were started for is over, and showed no
     * dialog of theirs, so they must not answer a later one.
     */
    static void stopWaiting() {
        synchronized (waiting) {
            for (Thread t : waiting)
                t.interrupt();
            waiting.clear();
        }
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
