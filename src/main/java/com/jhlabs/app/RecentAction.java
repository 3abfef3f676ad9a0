package com.jhlabs.app;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * An action for opening a document that has been opened recently.
 *
 * @see com.jhlabs.app.Document
 */
class RecentAction extends ApplicationAction {

    private File file;

    public RecentAction(File file) {
        // The file path is the action name, with no icon. file must not be null.
        super(file.getPath(), null);
        this.file = file;
    }

    /**
     * Open the given file.
     */
    public void actionPerformed(ActionEvent e) {
        getApplication().doOpen(file);
    }
}
