package com.jhlabs.app;

import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A registry of actions by name; names it does not know are looked up further along the chain.
 */
public class ActionHandler {

    /**
     * The next handler asked for an action this one does not have.
     */
    public ActionHandler nextInChain;

    protected Vector actions = new Vector();

    public void registerAction(Action action) {
        actions.addElement(action);
    }

    /**
     * Find an action by its NAME, here first and then along the chain.
     */
    public Action getAction(String name) {
        for (ActionHandler h = this; h != null; h = h.nextInChain) {
            Enumeration e = h.actions.elements();
            while (e.hasMoreElements()) {
                Action action = (Action)e.nextElement();
                if (name.equals(action.getValue(Action.NAME))) {
                    return action;
                }
            }
        }
        return null;
    }

    /**
     * Add a menu item for an action: labelled with its short description or else its localized
     * name, a check box item for a Checkable action. A zero accelerator or mnemonic means none.
     */
    protected JMenuItem addMenuItem(JMenu menu, Action action, char accelerator, char mnemonic) {
        String label = (String)action.getValue(Action.SHORT_DESCRIPTION);
        if (label == null) {
            label = localize((String)action.getValue(Action.NAME));
        }
        JMenuItem item = action instanceof Checkable ? new JCheckBoxMenuItem(label) : new JMenuItem(label);
        if (accelerator != 0) {
            item.setAccelerator(KeyStroke.getKeyStroke(Character.toUpperCase(accelerator),
                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        }
        if (mnemonic != 0) {
            item.setMnemonic(mnemonic);
        }
        item.addActionListener(action);
        menu.add(item);
        return item;
    }

    /**
     * A missing text gives the name itself.
     */
    public String localize(String name) {
        return name;
    }
}
