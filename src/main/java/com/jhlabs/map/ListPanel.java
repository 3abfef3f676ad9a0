/*
 * Provides an abstract editor panel for an ordered list held in a VectorListModel: a
 * single-selection JList above a row of New, Remove, Up, Down, Edit and Help buttons. Subclasses
 * create, edit and clone items and decide per item whether it may be deleted, edited or pasted,
 * while this class does the list bookkeeping. Every selection change runs itemSelected, which
 * enables or disables the item buttons, and the move and delete handlers rely on those button
 * states for their index bounds. Ctrl+C puts a clone of the selected item on the system clipboard
 * and Ctrl+V appends clones of accepted items read from MapApplication.clipboard.
 */
package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.awt.DoubleClickAdapter;
import com.jhlabs.swing.VectorListModel;

import java.awt.BorderLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class ListPanel extends JPanel implements ActionListener, ListSelectionListener
{
    /**
     * Protected so subclasses and the nested actions can read the selection; it is built over the
     * same model object, so model edits show in the list directly.
     */
    protected JList list;
    private JScrollPane scrollPane;
    private JButton deleteButton;
    private JButton editButton;
    private JButton newButton;
    private JButton upButton;
    private JButton downButton;
    private JButton helpButton;
    /**
     * Shared with the JList; every add, remove and move goes through it, and PasteAction reaches
     * it through its panel reference.
     */
    private VectorListModel model;
    
    /**
     * Copies one clone of the selected item, wrapped in a one-element Collection inside a
     * MapSelection, which is the same Collection shape that PasteAction reads back.
     */
    static class CopyAction extends AbstractAction
    {
        private final ListPanel listPanel;
        
        public CopyAction(ListPanel listPanel)
        {
            super("copy");
            this.listPanel = listPanel;
        }
        
        /**
         * Reports the action enabled only while the list has a selected value; actionPerformed
         * checks it too, so a copy with nothing selected does nothing.
         */
        public boolean isEnabled()
        {
            return listPanel.list.getSelectedValue() != null;
        }
        
        public void actionPerformed(ActionEvent event)
        {
            if (isEnabled())
            {
                try
                {
                    Collection transferData = new ArrayList();
                    Object o = listPanel.cloneObject(listPanel.list.getSelectedValue());
                    Clipboard clipboard = listPanel.getToolkit().getSystemClipboard();
                    transferData.add(o);
                    MapSelection t = new MapSelection(transferData);
                    // The MapSelection is passed as both the contents and the clipboard owner.
                    clipboard.setContents(t, t);                
                }
                catch (Exception e)
                {
                    // Any failure, including an exception from cloneObject or from the clipboard,
                    // is reported only by a beep.
                    listPanel.getToolkit().beep();
                }
            }
        }
    }

    static class PasteAction extends AbstractAction
    {
        private final ListPanel listPanel;
        
        public PasteAction(ListPanel listPanel)
        {
            super("paste");
            this.listPanel = listPanel;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Reads MapApplication.clipboard, not the toolkit clipboard that CopyAction writes to,
            // and uses only data offered in MapSelection.mapFlavor.
            Transferable t = MapApplication.clipboard.getContents(this);
            if (t != null && t.isDataFlavorSupported(MapSelection.mapFlavor))
            {
                try
                {
                    Object transferData = t.getTransferData(MapSelection.mapFlavor);
                    // Only a Collection payload is handled; each element is offered to canPaste,
                    // which returns false by default, so nothing is pasted unless a subclass
                    // overrides it.
                    if (transferData != null && transferData instanceof Collection)
                    {
                        Iterator it = ((Collection)transferData).iterator();
                        while (it.hasNext())
                        {
                            Object o = it.next();
                            if (listPanel.canPaste(o))
                            {
                                // Each accepted element is cloned before it is appended, so
                                // pasting the same contents twice adds two objects; a failure on
                                // one element beeps and the loop goes on with the rest.
                                try
                                {
                                    o = listPanel.cloneObject(o);
                                    listPanel.model.addElement(o);
                                }
                                catch (Exception e1)
                                {
                                    listPanel.getToolkit().beep();
                                }
                            }
                        }
                        // Returns once a Collection has been handled; any other payload falls
                        // through and nothing happens.
                        return;
                    }
                }
                catch (IOException ex)
                {
                    // Read and flavor failures are only printed; the list is left as it was.
                    ex.printStackTrace();
                }
                catch (UnsupportedFlavorException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Builds the list in the centre and the button row in the south, wires every button to
     * actionPerformed, and binds Ctrl+C and Ctrl+V, firing on key release, for whenever focus is
     * inside this panel.
     */
    public ListPanel(VectorListModel model)
    {
        super();
        
        this.model = model;
        
        setLayout(new BorderLayout());
        setBorder( BorderFactory.createEmptyBorder(4,4,4,4));
        list = new JList(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollPane = new JScrollPane(list);
        add(scrollPane, BorderLayout.CENTER);
        list.setSize(160, 100);
        // Listens to the selection model so that each selection change re-runs itemSelected.
        list.getSelectionModel().addListSelectionListener(this);
        
        JPanel panel;
        add(panel = new JPanel(), BorderLayout.SOUTH);
        panel.add(newButton = new JButton("New"));
        panel.add(deleteButton = new JButton("Remove"));
        panel.add(upButton = new JButton("Up"));
        panel.add(downButton = new JButton("Down"));
        panel.add(editButton = new JButton("Edit"));
        panel.add(helpButton = new JButton("Help"));

        deleteButton.setToolTipText("Permanently remove the selected item");
        editButton.setToolTipText("Edit the selected item");
        upButton.setToolTipText("Move the selected item up one place");
        downButton.setToolTipText("Move the selected item down one place");
        
        // The adapter is given this panel and the list; actionPerformed treats an event whose
        // source is the list as an edit request.
        new DoubleClickAdapter(this, list);
        
        newButton.addActionListener(this);
        deleteButton.addActionListener(this);
        editButton.addActionListener(this);
        upButton.addActionListener(this);
        downButton.addActionListener(this);
        helpButton.addActionListener(this);
        
        registerKeyboardAction(new CopyAction(this), 
            KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, true), 
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        registerKeyboardAction(new PasteAction(this), 
            KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, true), 
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Sets the starting button state: with nothing selected the four item buttons start
        // disabled, while New and Help stay enabled.
        itemSelected();
    }
    
    /**
     * Works from the lead index: for three items, index 0 disables Up, index 2 disables Down and
     * index 1 enables both; Remove and Edit follow canDelete and canEdit for the selected value.
     */
    private void itemSelected()
    {
        Object o = list.getSelectedValue();
        int index = list.getLeadSelectionIndex();
        if (index != -1)
        {
            deleteButton.setEnabled(canDelete(o));
            upButton.setEnabled(index > 0);
            downButton.setEnabled(index < model.size()-1);
            editButton.setEnabled(canEdit(o));
        }
        else
        {
            deleteButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
            editButton.setEnabled(false);
        }
    }
    
    /**
     * Called by doNew; a null result adds nothing to the list.
     */
    protected abstract Object newObject();
    
    /**
     * Called by doEdit only for a value that canEdit accepted; the return value is ignored, so an
     * edit must change the listed object itself.
     */
    protected abstract Object editObject(Object o);
    
    /**
     * Called on copy for the selected item and on paste for each accepted element; an exception
     * from it is caught and turned into a beep.
     */
    protected abstract Object cloneObject(Object o);

    /**
     * Return true if this object can be removed from the list.
     */
    protected boolean canDelete(Object o)
    {
        return true;
    }

    /**
     * Return true if this object can be pasted into the list.
     */
    protected boolean canPaste(Object o)
    {
        return false;
    }
    
    /**
     * Return true if this object's properties can be edited.
     */
    protected boolean canEdit(Object o)
    {
        return false;
    }
    
    /**
     * Passed unchanged to showHelpTopic by doHelp, including the default null.
     */
    protected String getHelpTopic()
    {
        return null;
    }
    
    /**
     * Appends at the end, then selects and scrolls to the new last row; the selection change also
     * refreshes the buttons through valueChanged.
     */
    private void doNew()
    {
        Object o = newObject();
        if (o != null)
        {
            model.addElement(o);
            int i = model.size()-1;
            list.setSelectedIndex(i);
            list.ensureIndexIsVisible(i);
        }
    }
  
    private void doDelete()
    {
        Object o = list.getSelectedValue();
        if (o != null && canDelete(o))
        {
            int index = list.getLeadSelectionIndex();
            // Removed by position: an equal item elsewhere in the list stays.
            model.removeElementAt(index);
            // Clamps the old position to the new last index: deleting row 2 of three leaves size
            // 2, so row 1 is selected; deleting row 0 of three selects the item that moved into
            // row 0.
            int size = list.getModel().getSize()-1;
            index = index <= size ? index : size;
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
        }
    }
    
    /**
     * Has no bounds check of its own; it runs only from the Up button, which itemSelected enables
     * only when index > 0. The item is removed and reinserted one place earlier, e.g. from 2 to 1,
     * and the selection follows it.
     */
    private void doUp()
    {
        Object o = list.getSelectedValue();
        int index = list.getLeadSelectionIndex();
        model.removeElementAt(index);
        model.insertElementAt(o, index-1);
        list.setSelectedIndex(index-1);
        list.ensureIndexIsVisible(index-1);
    }
  
    /**
     * Mirrors doUp; Down is enabled only while index < size-1, so index+1 is still a valid
     * position after the removal, e.g. row 0 of three moves to row 1.
     */
    private void doDown()
    {
        Object o = list.getSelectedValue();
        int index = list.getLeadSelectionIndex();
        model.removeElementAt(index);
        model.insertElementAt(o, index+1);
        list.setSelectedIndex(index+1);
        list.ensureIndexIsVisible(index+1);
    }
  
    /**
     * The model fires no change event for an in-place edit, so the repaint makes the list redraw
     * the item.
     */
    private void doEdit()
    {
        Object o = list.getSelectedValue();
        if (canEdit(o))
        {
            editObject(o);
            list.repaint();
        }
    }
    
    private void doHelp()
    {
        Application.theApplication.showHelpTopic(getHelpTopic());
    }
  
    /**
     * Dispatches on the event source by identity; the list as source means the same as the Edit
     * button.
     */
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        if (source == deleteButton)
            doDelete();
        else if (source == editButton || source == list)
            doEdit();
        else if (source == newButton)
            doNew();
        else if (source == upButton)
            doUp();
        else if (source == downButton)
            doDown();
        else if (source == helpButton)
            doHelp();
    }
    
    /**
     * Runs for every selection event, including ones still adjusting, so the buttons track the
     * current lead index.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        itemSelected();
    }
}
