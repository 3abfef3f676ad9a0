package com.jhlabs.app;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/**
 * A document of the application: its file, title, changed state, views and undo history.
 * Listeners hear "file", "title", "changed" and "views".
 */
public abstract class Document {

    protected Application application;
    protected UndoManager undoManager = new UndoManager();

    private DocumentController controller;
    private File file;
    private String title;
    private boolean changed = false;
    private boolean reusable = false;
    private Vector views = new Vector();
    private int lastViewNumber = 0;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private UndoableEditSupport editSupport = new UndoableEditSupport(this);
    private static int untitledCount = 0;

    public Document(Application application) {
        this.application = application;
        untitledCount++;
        title = untitledCount == 1 ? "Untitled" : "Untitled " + untitledCount;
    }

    public Application getApplication() {
        return application;
    }

    public DocumentController getController() {
        return controller;
    }

    /**
     * The controller also listens to the document's changes and edits.
     */
    public void setController(DocumentController controller) {
        if (this.controller == controller) {
            return;
        }
        if (this.controller != null) {
            this.controller.removeDocument(this);
        }
        this.controller = controller;
        if (controller != null) {
            controller.addDocument(this);
        }
    }

    public File getFile() {
        return file;
    }

    /**
     * The document takes the name of its file as title.
     */
    public void setFile(File file) {
        File old = this.file;
        this.file = file;
        if (file != null) {
            title = file.getName();
        }
        changeSupport.firePropertyChange("file", old, file);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        String old = this.title;
        this.title = title;
        changeSupport.firePropertyChange("title", old, title);
    }

    /**
     * The name offered when the document is saved for the first time.
     */
    public String getSaveFilename() {
        return file != null ? file.getName() : title;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        boolean old = this.changed;
        this.changed = changed;
        changeSupport.firePropertyChange("changed", old, changed);
    }

    public boolean isReusable() {
        return reusable;
    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public void addView(Object view) {
        views.addElement(view);
        lastViewNumber++;
        changeSupport.firePropertyChange("views", null, view);
    }

    public void removeView(Object view) {
        if (views.removeElement(view)) {
            changeSupport.firePropertyChange("views", view, null);
        }
    }

    public int numViews() {
        return views.size();
    }

    public Enumeration getViews() {
        return views.elements();
    }

    /**
     * The number of the view added last: 1 for the first view, 2 for the next, and so on.
     */
    public int getViewNumber() {
        return lastViewNumber;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    public void addUndoableEditListener(UndoableEditListener l) {
        editSupport.addUndoableEditListener(l);
    }

    public void removeUndoableEditListener(UndoableEditListener l) {
        editSupport.removeUndoableEditListener(l);
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /**
     * Do a task and record it for undo; the document is then changed.
     */
    public void doTask(Task task) {
        task.doTask();
        undoManager.addEdit(task);
        editSupport.postEdit(task);
        setChanged(true);
    }

    /**
     * With an undo limit of 1 the last edit toggles between undone and redone.
     */
    public void doUndo() {
        if (undoManager.getLimit() == 1) {
            undoManager.undoOrRedo();
        } else {
            undoManager.undo();
        }
        setChanged(true);
    }

    public void doRedo() {
        if (undoManager.getLimit() == 1) {
            undoManager.undoOrRedo();
        } else {
            undoManager.redo();
        }
        setChanged(true);
    }

    /**
     * Start the document afresh: no undo history, nothing changed.
     */
    public void newDocument() {
        undoManager.discardAllEdits();
        setChanged(false);
    }

    public abstract void readFile(File file) throws IOException;

    public abstract void writeFile(File file) throws IOException;

    public void dispose() {
        undoManager.discardAllEdits();
    }
}
