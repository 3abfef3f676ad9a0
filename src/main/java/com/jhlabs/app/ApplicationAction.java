package com.jhlabs.app;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * An action of the application, working on the current document and window. Its NAME is the key
 * by which menus and tool bars find it.
 */
public abstract class ApplicationAction extends AbstractAction {

    protected ResourceBundle resources;

    public ApplicationAction(String name) {
        this(name, null, null);
    }

    public ApplicationAction(String name, ResourceBundle b) {
        this(name, b, null);
    }

    public ApplicationAction(String name, ResourceBundle b, String iconName) {
        super(name);
        resources = b;
        if (iconName != null) {
            Icon icon = loadIcon(iconName);
            if (icon != null) {
                putValue(SMALL_ICON, icon);
            }
        }
    }

    public Application getApplication() {
        return Application.theApplication;
    }

    public Document getDocument() {
        return getApplication().getCurrentDocument();
    }

    public DocumentWindow getDocumentWindow() {
        return getApplication().getCurrentDocumentWindow();
    }

    public DocumentController getController() {
        Document document = getDocument();
        return document != null ? document.getController() : null;
    }

    public JFrame getFrame() {
        return getApplication().getFrame();
    }

    public void busyCursor(boolean busy) {
        getApplication().busyCursor(busy);
    }

    /**
     * Texts come from the action's own bundle, else from the application.
     */
    public String localize(String key) {
        if (resources != null) {
            try {
                return resources.getString(key);
            } catch (MissingResourceException e) {
            }
        }
        return getApplication().localize(key);
    }

    /**
     * Load an icon beside the action's class, else from the common icons of this package; null if
     * there is none.
     */
    public Icon loadIcon(String name) {
        URL url = getClass().getResource(name);
        if (url == null) {
            url = ApplicationAction.class.getResource(name);
        }
        return url != null ? new ImageIcon(url) : null;
    }
}
