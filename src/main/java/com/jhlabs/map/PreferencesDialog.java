package com.jhlabs.map;

import com.jhlabs.app.Application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A panel for preferences. It manages a set of PreferencesPanel beans
 * which present a panel of preferences to the user.
 * These panels are displayed in tabs within the dialog.
 *
 */
public class PreferencesDialog
        extends JPanel {

    private MapApplication application;
    private JTabbedPane tabbedPane;
    private JButton cancelButton;
    private JButton okButton;
    private Vector panels = new Vector();

    /**
     * Creates a new PreferencesDialog.
     */
    public PreferencesDialog(MapApplication app) {
        this.application = app;

        setLayout(new BorderLayout());
        tabbedPane = new JTabbedPane();
        add(tabbedPane, BorderLayout.CENTER);

        // Each entry is a panel registered as a plugin or a bean class name from the config,
        // loaded through the application's class loader.
        Enumeration e = app.getPreferencesPanels();
        while (e.hasMoreElements()) {
            Object entry = e.nextElement();
            String beanName = entry.toString();

            PreferencesPanel p = null;
            try {
                p = entry instanceof PreferencesPanel ? (PreferencesPanel) entry
                        : (PreferencesPanel) Beans.instantiate(app.getClassLoader(), beanName);
                addPanel(p);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
                Object[] arguments = {beanName, (ex.getMessage() == null) ? "?" : ex.getMessage()};
                String message = MessageFormat.format("Can't create a preferences panel: {0}", arguments);

                Application.reportException(message, "Error", ex);
            }
        }
        getPreferences();
        if (tabbedPane.getTabCount() > 0) {
            tabbedPane.setSelectedIndex(0);
        }
    }

    public void addPanel(PreferencesPanel panel) {
        // Each panel must also be a Component to be shown as a tab.
        tabbedPane.addTab(panel.getTabTitle(), null, (Component) panel);
        panels.add(panel);
    }

    public void getPreferences() {
        for (Iterator it = panels.iterator(); it.hasNext();) {
            PreferencesPanel panel = (PreferencesPanel) it.next();
            panel.getPreferences(application);
        }
    }

    /**
     * All panels write into the shared Properties first, then everything is saved once.
     */
    public void setPreferences() {
        for (Iterator it = panels.iterator(); it.hasNext();) {
            PreferencesPanel panel = (PreferencesPanel) it.next();
            panel.setPreferences(application, application.getPreferences());
        }
        application.savePreferences(application.getApplicationName() + " preferences");
    }
}
