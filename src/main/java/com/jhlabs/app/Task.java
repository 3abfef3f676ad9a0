package com.jhlabs.app;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An undoable edit that does its work in doTask; Document.doTask runs it and records it for undo.
 */
public abstract class Task extends AbstractUndoableEdit {
    public abstract void doTask();

    /**
     * Tasks override undo and redo without the base class, whose done flag therefore never
     * changes; whether a task can be undone or redone is left to the undo manager's position.
     */
    public boolean canUndo() {
        return true;
    }

    public boolean canRedo() {
        return true;
    }
}
