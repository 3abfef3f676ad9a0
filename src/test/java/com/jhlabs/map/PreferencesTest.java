/*
 * Drives the Preferences dialog twice, once with Cancel and once with OK, with user.home pointed
 * at a temporary folder so the preferences file is written there. The application's preferences
 * and the static MapViewport settings are saved first and restored in finally, since those statics
 * are shared with every other test in the run. A second MapApplication is then started to show
 * that the written .mapviewer file is read at startup. Its windows are disposed and
 * Application.theApplication is set back to the shared application.
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.app.Application;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preferences menu command: Cancel leaves the preferences as they were, OK writes the
 * preferences file in the home folder and the next start reads it (needs a display, e.g. Xvfb).
 */
class PreferencesTest {

    @TempDir
    File home;

    @Test
    void okSavesPreferencesThatTheNextStartReadsAndCancelRestores() throws Exception {
        MapApplication app = TestApplication.get();
        String oldHome = System.getProperty("user.home");
        // A clone, so the later comparison and restore use the values from before the dialog
        // rather than the live object it edits.
        Properties oldPrefs = (Properties)app.getPreferences().clone();
        int oldRadius = MapViewport.hitRadius;
        boolean oldLoadThreads = MapViewport.useLoadThreads;
        System.setProperty("user.home", home.getPath());
        File file = new File(home, ".mapviewer");
        try {
            // Radius 9 with Cancel: no file is written, and neither the preferences nor hitRadius
            // change.
            edit(app, "9", "Cancel");
            assertFalse(file.exists(), "Cancel writes nothing");
            assertEquals(oldPrefs, app.getPreferences());
            assertEquals(oldRadius, MapViewport.hitRadius);

            // Radius 7 with OK; edit also flips the layer-loading box, so the saved value is the
            // negation of the old flag.
            edit(app, "7", "OK");
            Properties saved = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                saved.load(in);
            }
            assertEquals("7", saved.getProperty("map.view.hitRadius"));
            assertEquals(String.valueOf(!oldLoadThreads), saved.getProperty("map.multithreaded-loading"),
                    "the layer-loading box is saved as ticked");
            assertEquals(!oldLoadThreads, MapViewport.useLoadThreads);
            assertNotNull(saved.getProperty("lookAndFeel"));

            // hitRadius is reset first, so reading 7 after the new start can only come from the
            // file.
            MapViewport.hitRadius = oldRadius;
            MapApplication next = new MapApplication(new String[0]);
            try {
                assertEquals(7, MapViewport.hitRadius, "the next start reads the preferences file");
                assertEquals("7", next.getProperty("map.view.hitRadius", null));
            } finally {
                for (java.util.Enumeration e = next.getWindows(); e.hasMoreElements(); )
                    ((com.jhlabs.app.DocumentWindow)e.nextElement()).getJFrame().dispose();
                // Constructing MapApplication replaced the global application, so it is pointed
                // back at the shared one for later tests.
                Application.theApplication = app;
            }
        } finally {
            System.setProperty("user.home", oldHome);
            app.setPreferences(oldPrefs);
            MapViewport.hitRadius = oldRadius;
            MapViewport.useLoadThreads = oldLoadThreads;
        }
    }

    /**
     * Opens Preferences from its menu action, sets the hit radius, flips the layer-loading box and
     * closes the dialog with the given button.
     */
    private static void edit(MapApplication app, String radius, String button) throws Exception {
        // actionPerformed does not return until the dialog closes, so it runs through invokeLater
        // and the latch counts down when it returns.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            app.getAction("preferences").actionPerformed(null);
            done.countDown();
        });
        Window dialog = TestApplication.waitForWindow("Preferences");
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = TestApplication.find(dialog, JTabbedPane.class, null);
            assertEquals(2, tabs.getTabCount(), "Interface and Advanced panels");
            // Tab 0, the Interface panel, has the hit radius as its text field; tab 1 holds the
            // loading checkbox.
            TestApplication.find((InterfacePrefsPanel)tabs.getComponentAt(0), JTextField.class, null).setText(radius);
            TestApplication.find((AdvancedPrefsPanel)tabs.getComponentAt(1), JCheckBox.class,
                    "Multi-threaded layer loading (experimental)").doClick();
            TestApplication.find(dialog, AbstractButton.class, button).doClick();
        });
        // Waits up to 10 seconds for actionPerformed to return, which shows the pressed button
        // closed the dialog.
        assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
    }
}
