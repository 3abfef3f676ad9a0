package com.jhlabs.app;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An undoable edit that does its work in doTask; Document.doTask runs it and records it for undo.
 */
public abstract class Task extends AbstractUndoableEdit {
    public abstract void doTask();
}
