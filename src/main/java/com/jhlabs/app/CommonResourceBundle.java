/*
 * Holds the default English texts for application and document actions, menu titles and messages
 * as key and text pairs in one array. The message texts use MessageFormat pattern syntax, where a
 * doubled apostrophe stands for one apostrophe and {0} or {1} marks an argument.
 */
package com.jhlabs.app;

import java.util.ListResourceBundle;

/**
 * The texts common to document applications: action labels, menu titles and messages.
 */
public class CommonResourceBundle extends ListResourceBundle {

    /**
     * ListResourceBundle calls this once, when it first builds its lookup table, so changing the
     * array after the first lookup has no effect.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is a key followed by its text. A repeated key keeps the later text, and a null key
     * or text makes the first lookup fail.
     */
    private Object[][] contents = {
        // application actions
        {"new", "New"},
        {"open", "Open..."},
        {"quit", "Quit"},
        {"preferences", "Preferences..."},
        {"help", "Help"},
        // document actions
        {"close", "Close"},
        {"save", "Save"},
        {"saveAs", "Save As..."},
        {"revert", "Revert"},
        {"print", "Print..."},
        {"printPreview", "Print Preview"},
        {"printPreview.shortDesc", "Print Preview"},
        {"printPreview.longDesc", "Show how the current view will look when printed"},
        {"undo", "Undo"},
        {"redo", "Redo"},
        {"cut", "Cut"},
        {"copy", "Copy"},
        {"paste", "Paste"},
        {"clear", "Clear"},
        {"clearPoints", "Clear Points"},
        {"selectAll", "Select All"},
        {"selectNone", "Select None"},
        {"zoomToFit", "Zoom to Fit"},
        {"zoomToSelection", "Zoom to Selection"},
        {"newView", "New View"},
        {"repaint", "Repaint"},
        {"import", "Import..."},
        {"export", "Export"},
        {"recentDocuments", "Open Recent"},
        {"gazetteer", "Gazetteer..."},
        {"queryDatabase", "Query Database..."},
        {"createBuffer", "Create Buffer..."},
        {"simplify", "Simplify"},
        // menu titles
        {"fileMenu", "File"},
        {"editMenu", "Edit"},
        {"viewMenu", "View"},
        {"windowMenu", "Window"},
        {"helpMenu", "Help"},
        // messages
        {"helpTitle", "Help"},
        {"cantGetHelp", "Can''t show the help page {0}."},
        {"cantSaveFile", "Can''t save the file {0} ({1})."},
        {"cantOpenFile", "Can''t open the file {0} ({1})."},
        {"confirmRevert", "Revert to the saved version of \"{0}\"?"},
        {"saveBeforeClose", "Save the changes to \"{0}\" before closing?"},
    };
}
