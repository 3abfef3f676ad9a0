/*
 * Builds the shared menus, toolbar and document commands for an application's document windows,
 * and keeps them in step. The constructor registers the close, save, save-as, revert, print, undo
 * and redo actions, then turns the application's toolbar list into a vector of actions in which
 * null stands for a separator. makeToolbar and makeMenubar later turn those lists into components,
 * and each menu item and toolbar button they create is recorded against its action. The controller
 * listens to the application and to each added document, and a property change or undoable edit
 * from them calls enableCommands, which refreshes enabled state, check state and undo/redo labels
 * on the recorded components. doSave and doSaveAs fall back on each other when a document has no
 * file yet.
 */
package com.jhlabs.app;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

/**
 * Sits in front of the application in the action chain: the constructor makes the application the
 * next handler, so enableCommands visits this controller's actions and then those of the
 * application and any handler after it.
 */
public class DocumentController extends ActionHandler
    implements PropertyChangeListener, UndoableEditListener {

    static class CloseAction extends ApplicationAction {
	
		private final DocumentController controller;
	
		public CloseAction(DocumentController controller) {
			super("close", controller.commonResources);
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			getDocumentWindow().doClose(false);
		}
    }
    
	/**
	 * Goes through doSave, so a document that has never been given a file gets the Save As dialog
	 * instead.
	 */
	static class SaveAction extends ApplicationAction {
	
		private final DocumentController controller;
	
		public SaveAction(DocumentController controller) {
			super("save", controller.commonResources, "Save24.gif");
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			controller.doSave(getDocument());
		}
	}

    static class SaveAsAction extends ApplicationAction {
	
		private final DocumentController controller;
	
		public SaveAsAction(DocumentController controller) {
			super("saveAs", controller.commonResources, "SaveAs24.gif");
			this.controller = controller;
		}

		public void actionPerformed(ActionEvent e) {
			controller.doSaveAs(getDocument());
		}
	}

    static class RevertAction extends ApplicationAction {
	
		private final DocumentController controller;
	
		public RevertAction(DocumentController controller) {
			super("revert", controller.commonResources);
			this.controller = controller;
		}

	/**
	 * Revert is offered only for a document that has a file and unsaved changes; a document with
	 * no file, or with no changes, keeps it disabled.
	 */
	public boolean isEnabled() {
	    Document document = getDocument();
	    return document != null && document.isChanged()
			&& document.getFile() != null;
	}
	
	public void actionPerformed(ActionEvent e) {
	    controller.doRevert(getDocument());
	}
    }
    
    static class PrintAction extends ApplicationAction {
	
		private final DocumentController controller;
	
		public PrintAction(DocumentController controller) {
			super("print", controller.commonResources, "Print24.gif");
			this.controller = controller;
		}

	public void actionPerformed(ActionEvent e) {
	    controller.doPrint(getDocumentWindow());
	}
    }

    static class UndoAction extends ApplicationAction {
	
		private final DocumentController controller;
	
		public UndoAction(DocumentController controller) {
			super("undo", controller.commonResources, "Undo24.gif");
			this.controller = controller;
		}

		/**
		 * With an undo limit of 1 the manager holds a single edit that flips between done and
		 * undone, so while canUndoOrRedo holds, Undo and Redo both stay enabled instead of
		 * following canUndo and canRedo.
		 */
		public boolean isEnabled() {
			Document document = getDocument();
			if (document != null && document.undoManager != null) {
				if (document.undoManager.getLimit() == 1)
				return document.undoManager.canUndoOrRedo();
				return document.undoManager.canUndo();
			}
			return false;
		}

		/**
		 * The undo changes which steps are available, so enabled states and the undo/redo labels
		 * are refreshed straight away.
		 */
		public void actionPerformed(ActionEvent e) {
			getDocument().doUndo();
			controller.enableCommands();
		}
	}

    static class RedoAction extends ApplicationAction {
	
		private final DocumentController controller;
	
		public RedoAction(DocumentController controller) {
			super("redo", controller.commonResources, "Redo24.gif");
			this.controller = controller;
		}

		public boolean isEnabled() {
			Document document = getDocument();
			if (document != null && document.undoManager != null) {
				if (document.undoManager.getLimit() == 1)
				return document.undoManager.canUndoOrRedo();
				return document.undoManager.canRedo();
			}
			return false;
		}

		/**
		 * Same refresh as after an undo, so both labels match the manager's new position.
		 */
		public void actionPerformed(ActionEvent e) {
			getDocument().doRedo();
			controller.enableCommands();
		}
	}

    protected Application application;

    /**
     * Kept as fields so enableCommands can relabel these two actions' menu items with the
     * manager's presentation names.
     */
    public Action undoAction;
    public Action redoAction;

    /**
     * Each table maps an action to a Vector of the components made for it (menu items here,
     * toolbar buttons below), filled through record.
     */
    private Hashtable	actionItems = new Hashtable();
    private Hashtable	actionButtons = new Hashtable();

    protected JMenuBar		menuBar;
    protected JToolBar		toolBar;

    /**
     * Both are set by addSpecialMenuItem; windowsMenu also lets an empty windows menu onto the
     * menu bar.
     */
    private JMenu actionsMenu, windowsMenu;

    public static final Insets noInsets = new Insets(0, 0, 0, 0);

    protected ResourceBundle commonResources = null;
    private Vector documents = new Vector();
    /**
     * Actions in toolbar order, with null where a separator goes.
     */
    protected Vector toolbarItems;
    protected Application.MenuBarTag menubarItems;
    
    public DocumentController(Application application) {
	nextInChain = application;	
	this.application = application;
	// The bundle must be loaded before registerActions, because every action constructor reads
	// controller.commonResources.
	commonResources = ResourceBundle.getBundle("com.jhlabs.app.CommonResourceBundle");
	application.addPropertyChangeListener(this);
	registerActions();

	toolbarItems = new Vector();

	// The application's own list, when present, takes precedence: null entries become separators,
	// names with no registered action are dropped, and the early return means the "toolbar"
	// property is never read.
	if (application.toolbarItems != null) {
	    for (int i = 0; i < application.toolbarItems.size(); i++) {
		String name = (String)application.toolbarItems.elementAt(i);
		if (name == null) {
		    toolbarItems.addElement(null);
		} else {
		    Action action = getAction(name);
		    if (action != null) {
			toolbarItems.addElement(action);
		    }
		}
	    }
	    return;
	}

	// Otherwise the "toolbar" property is used, with "-" as the separator; for example {"save",
	// "-", "undo"} becomes [SaveAction, null, UndoAction], and an unknown name is skipped
	// silently.
	String[] itemList = application.getStringListProperty("toolbar", "");
	
	if (itemList != null) {
	    for (int i = 0; i < itemList.length; i++) {
		String name = itemList[i];
		if (name.equals("-")) {
		    toolbarItems.addElement(null);
		} else {
		    Action action = getAction(name);
		    if (action != null) {
			toolbarItems.addElement(action);
		    }
		}
	    }
	}
    }

    protected void registerActions() {
	registerAction(new CloseAction(this));
	registerAction(new SaveAction(this));
	registerAction(new SaveAsAction(this));
	registerAction(new RevertAction(this));
	registerAction(new PrintAction(this));
	registerAction(undoAction = new UndoAction(this));
	registerAction(redoAction = new RedoAction(this));
    }

    public void addDocument(Document document) {
	documents.addElement(document);
	document.addPropertyChangeListener(this);
	document.addUndoableEditListener(this);
    }

    public void removeDocument(Document document) {
	documents.removeElement(document);
	document.removePropertyChangeListener(this);
	document.removeUndoableEditListener(this);
    }

    public Enumeration getDocuments() {
	return documents.elements();
    }

    public JFrame getFrame() {
	return application.getFrame();
    }

    /**
     * Without toolbar items the result is an empty, non-floating toolbar.
     */
    protected JToolBar makeToolbar() {
	JToolBar toolBar = new JToolBar();
	toolBar.setFloatable(false);

	if (toolbarItems != null) {
	    for (int i = 0; i < toolbarItems.size(); i++) {
		Action action = (Action)toolbarItems.elementAt(i);
		if (action == null) {
		    toolBar.addSeparator();
		} else {
		    JButton b = makeToolbarButton(action);
		    toolBar.add(b);
		}
	    }
	    return toolBar;
	} else {
	    return toolBar;
	}
    }

    /**
     * The button shows the action's small icon if it has one, otherwise its name, and is recorded
     * in actionButtons so enableAction can later enable, disable or select it.
     */
    protected JButton makeToolbarButton(Action action) {
	String name = (String)action.getValue(Action.NAME);
	String tipText = (String)action.getValue(Action.SHORT_DESCRIPTION);
	
	JButton b;
	    Icon icon = (Icon)action.getValue(Action.SMALL_ICON);
	    if (icon != null)
	    b = new JButton(icon);
	    else b = new JButton(name);

	if (!Application.isMacintosh()) {
	    b.setMargin(noInsets);
	}

	// Without a short description the tooltip falls back to the localized action name.
	if (tipText == null) {
	    tipText = localize(name);
	}
	b.setToolTipText(tipText);
	b.addActionListener(action);

	record(actionButtons, action, b);
	return b;
    }

    /**
     * After the superclass builds the item, the action is removed from the vector getPluginActions
     * returns, so that when this is the application's own list, setUpActionsMenu does not list the
     * action a second time under the actions submenu.
     */
    protected JMenuItem addMenuItem(JMenu menu, Action action,
				    char accelerator, char mnemonic) {
	JMenuItem item = super.addMenuItem(menu, action, accelerator, mnemonic);

	Vector v = application.getPluginActions();
	v.removeElement(action);
	record(actionItems, action, item);
	return item;
    }

    protected JMenuItem makeMenuItem(String label, MenuShortcut ms) {
	return new JMenuItem(label);
    }

    protected JMenuItem makeMenuItem(String label) {
	return makeMenuItem(label, null);
    }

    /**
     * The label is the action's short description or, failing that, its localized name; the item
     * is recorded so enableAction and setActionText reach it.
     */
    protected JMenuItem makeMenuItem(Action action, MenuShortcut ms) {
	String name = (String)action.getValue(Action.SHORT_DESCRIPTION);
    
	if (name == null) {
	    name = (String)action.getValue(Action.NAME);
	    name = localize(name);
	}
	
	JMenuItem item = new JMenuItem(name);
	item.addActionListener(action);
	record(actionItems, action, item);
	return item;
    }

    /**
     * A missing key falls back to the key itself, so "actions" with no bundle entry is shown as
     * "actions".
     */
    public String localize(String name) {
	try {
	    return commonResources.getString(name);
	} catch (MissingResourceException e) {
	    return name;
	}
    }

    /**
     * Each entry X of the "menubar" property gives the key "XMenu", used both as the localized
     * title and as the property listing the menu's items. A title such as "File_F" becomes the
     * title "File" with mnemonic 'F'.
     */
    public JMenuBar makeOldMenubar(DocumentWindow window) {
	JMenuBar menuBar = new JMenuBar();
	
	String[] menuList = application.getStringListProperty("menubar", "");
	
	if (menuList != null) {
	    for (int i = 0; i < menuList.length; i++) {
		String name = menuList[i] + "Menu";
		String title = localize(name);
		char mnemonic = 0;
		char accelerator = 0;
		
		int index = title.indexOf('_');
		if (index != -1) {
		    mnemonic = title.charAt(index + 1);
		    title = title.substring(0, index);
		}
		JMenu menu = new JMenu(title);
		if (mnemonic != 0 && !Application.isMacintosh()) {
		    menu.setMnemonic(mnemonic);
		}
		
		String[] itemList = application.getStringListProperty(name, "");
		
		if (itemList != null) {
		    for (int j = 0; j < itemList.length; j++) {
			name = itemList[j];
			if (name.equals("-") || name.length() == 0) {
			    menu.addSeparator();
			} else {
			    MenuShortcut shortCut = null;
			    accelerator = 0;
			    mnemonic = 0;

			    // The accelerator is cut off first, and everything after '&' is dropped with it,
			    // so a mnemonic has to come before it: "save_S&s" gives accelerator 's', mnemonic
			    // 'S' and the name "save", while "save&s_S" loses the mnemonic.
			    index = name.indexOf('&');
			    if (index != -1) {
				accelerator = name.charAt(index + 1);
				shortCut = new MenuShortcut(accelerator);
				name = name.substring(0, index);
			    }

			    index = name.indexOf('_');
			    if (index != -1) {
				mnemonic = name.charAt(index + 1);
				name = name.substring(0, index);
			    }

			    // Names with no registered action go to addSpecialMenuItem, which recognises the
			    // bracketed placeholders and ignores any other name.
			    Action action = getAction(name);
			    if (action != null) {
				addMenuItem(menu, action, accelerator, mnemonic);
			    } else {
				addSpecialMenuItem(window, menu, name);
			    }
			}
		    }
		}
		
		// Empty menus are left off the bar, except the windows menu, which was handed to the
		// window through setWindowsMenu.
		if (menu.getItemCount() != 0 || menu == windowsMenu) {
		    menuBar.add(menu);
		}
	    }
	
	    return menuBar;
	} else {
	    return menuBar;
	}
    }
    
    /**
     * Walks the tag tree recursively. At the top level menu is null, so each submenu goes straight
     * onto the menu bar; deeper levels nest into their parent. A separator is recognised by
     * identity with application.SEPARATOR.
     */
    public void makeMenu(DocumentWindow window, JMenuBar menuBar, JMenu menu,
			 Application.MenuBarTag tag) {
    	Enumeration e = tag.elements();
	
	while (e.hasMoreElements()) {
	    Application.MenuTag menuTag = (Application.MenuTag)e.nextElement();
	    String name = menuTag.name;
	    if (menuTag == application.SEPARATOR) {
		menu.addSeparator();
	    } else if (menuTag instanceof Application.MenuItemTag) {						
		Application.MenuItemTag mit = (Application.MenuItemTag)menuTag;
		Action action = getAction(name);
		if (action != null) {
		    addMenuItem(menu, action, mit.shortcut, mit.mnemonic);
		} else {
		    addSpecialMenuItem(window, menu, name);
		}
	    } else if (menuTag instanceof Application.MenuTag) {
		String title = localize(name);
		JMenu subMenu = new JMenu(title);
		if (!Application.isMacintosh()) {
		    subMenu.setMnemonic(menuTag.mnemonic);
		}
		makeMenu(window, menuBar, subMenu, menuTag);

		// Same rule as the property-based builder: empty submenus are dropped unless they are the
		// windows menu.
		if (subMenu.getItemCount() != 0 || subMenu == windowsMenu) {
		    if (menu != null) {
			menu.add(subMenu);
		    } else {
			menuBar.add(subMenu);
		    }
		}
	    }
	}
    }

    /**
     * Without a menu bar configuration the property-based builder is used. Either way
     * setUpActionsMenu runs last, after addMenuItem has taken the plugin actions placed in regular
     * menus out of the list.
     */
    public JMenuBar makeMenubar(DocumentWindow window) {
	Application.MenuBarTag menuBarTag = application.menuBarConfig;
	if (menuBarTag == null) {
	    JMenuBar menuBar = makeOldMenubar(window);
	    setUpActionsMenu();
	    return menuBar;
	}

	menubarItems = menuBarTag;
	JMenuBar menuBar = new JMenuBar();

	if (menuBarTag != null) {
	    makeMenu(window, menuBar, null, menuBarTag);
	}

	setUpActionsMenu();
	return menuBar;
    }

    /**
     * "(windows)" makes this menu the windows menu; "(actions)" adds an empty actions submenu,
     * only when plugin actions exist, for setUpActionsMenu to fill; "(recent-documents)" adds a
     * submenu handed to the window.
     */
    public void addSpecialMenuItem(DocumentWindow window, JMenu menu, String name) {
	if (name.equals("(windows)")) {
	    if (window != null) {
		window.setWindowsMenu(menu);
	    }
	    windowsMenu = menu;
	} else if (name.equals("(actions)")) {
	    Vector v = application.getPluginActions();
	    boolean hasActions = (v != null) & (v.size() > 0);
	    if (hasActions) {
		menu.add(actionsMenu = new JMenu(localize("actions")));
	    }
	} else if (name.equals("(recent-documents)")) {
	    JMenu recentMenu = new JMenu(localize("recentDocuments"));
	    menu.add(recentMenu);
	    if (window != null) window.setRecentMenu(recentMenu);
	}
    }
    
    /**
     * Fills the actions submenu with the plugin actions still in the list. If none are left, the
     * empty submenu is taken off its parent and forgotten. Example: two plugin actions, both also
     * named in the menu bar after "(actions)": the submenu is created while two remain,
     * addMenuItem then removes both, and it is dropped here.
     */
    protected void setUpActionsMenu() {
	if (actionsMenu != null) {
	    Vector v = application.getPluginActions();
	    boolean hasActions = (v != null) & (v.size() > 0);
	    if (hasActions) {
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
		    Action action = (Action)e.nextElement();
		    actionsMenu.add(makeMenuItem(action, null));
		}
	    } else {
		if (actionsMenu != null) {
		    actionsMenu.getParent().remove(actionsMenu);
		    actionsMenu = null;
		}
	    }
	}
	}

    /**
     * Returns false, after reporting the error, when the file could not be written.
     */
    public boolean saveDocument(Document document) {
	File file = document.getFile();
	try {
	    document.writeFile(file);
	    return true;
	} catch (Throwable e) {
	    if (Application.debugLevel > 0) e.printStackTrace();
	    // The "cantSaveFile" pattern receives the file name and the exception message.
	    Object arguments[] = { file.getName(), e.getMessage() };
	    String message = MessageFormat.format(commonResources.getString("cantSaveFile"), arguments);
	    Application.reportException(message, "Error", e);
	    return false;
	}
    }
    
    public boolean doSave(Document document) {
	// A document without a file goes through Save As. Otherwise it returns true once saveDocument
	// has written the file, and false, leaving the document changed, when it could not.
	if (document.getFile() == null) {
	    return doSaveAs(document);
	} else {
	    if (!saveDocument(document))
		return false;
	    document.setChanged(false);
	    return true;
	}
    }

    /**
     * Picks a file with a JFileChooser or an AWT FileDialog, depending on
     * application.useFileChooser; cancelling leaves file null, and the method returns false. The
     * chosen file is set before doSave, so doSave writes it rather than coming back here, and the
     * document keeps that file even if the write then fails.
     */
    public boolean doSaveAs(Document document) {
	File file = null;
	try {
	    if (application.useFileChooser) {
		JFileChooser fileChooser = application.getFileChooser();
		// Rescanning makes files created since the chooser was last shown appear in it.
		fileChooser.rescanCurrentDirectory();
		if (fileChooser.showSaveDialog(application.getFrame()) == JFileChooser.APPROVE_OPTION) {
		    file = fileChooser.getSelectedFile();
		}
	    } else {
		String directory = null;
		String fileName = null;
		FileDialog dialog = new FileDialog(application.getFrame(),
											"File to save", FileDialog.SAVE);
		// The dialog opens with the document's suggested save name filled in.
		dialog.setFile(document.getSaveFilename());
		dialog.show();
		directory = dialog.getDirectory();
		fileName = dialog.getFile();
		if (fileName != null) {
		    file = new File(directory, fileName);
		}
	    }
	    if (file != null) {
		document.setFile(file);
		return doSave(document);
	    }
	} catch (Throwable e) {
	    // With no file chosen the message shows "<no name>"; an exception with no message falls
	    // back to its toString.
	    Object arguments[] = { file == null ? "<no name>" : file.getName(),
								(e.getMessage() == null) ?
								e.toString() : e.getMessage() };
	    String message = MessageFormat.format(
							commonResources.getString("cantSaveFile"), arguments);
	    Application.reportException(message, "Error", e);
	}
	return false;
    }

    /**
     * Only clears the changed flag; the document's contents are not touched.
     */
    public void revertDocument(Document document) {
	document.setChanged(false);
    }

    public void doRevert(Document document) {
		Object arguments[] = { document.getTitle() };
		String message = MessageFormat.format(commonResources.getString("confirmRevert"),
				arguments);
		// Only an explicit Yes reverts; No or closing the dialog leaves the document as it is.
		int result = JOptionPane.showConfirmDialog(application.getFrame(),
					message,
					"Revert",
					JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION) {
			revertDocument(document);
		}
    }

    public void doPrint(DocumentWindow window) {
    }

    /**
     * Relabels every menu item recorded for the action; toolbar buttons keep their icon or name.
     */
    public void setActionText(Action action, String text) {
        for (Enumeration e = components(actionItems, action); e.hasMoreElements(); ) {
        JMenuItem item = (JMenuItem)e.nextElement();
        if (item != null) item.setText(text);
        }
    }

    /**
     * One action has an item and a button in every window, so each table maps an action to all of
     * them.
     */
    private static void record(Hashtable table, Action action, Component c) {
        Vector v = (Vector)table.get(action);
        if (v == null) {
            table.put(action, v = new Vector());
        }
        v.addElement(c);
    }

    /**
     * An action with nothing recorded yields an empty enumeration, so callers can loop without a
     * null check.
     */
    private static Enumeration components(Hashtable table, Action action) {
        Vector v = (Vector)table.get(action);
        return v != null ? v.elements() : new Vector().elements();
    }

    /**
     * The check state comes from Checkable actions and is applied to check-box menu items and
     * toggle buttons; any other action counts as unchecked, so its toggles are cleared.
     */
    public void enableAction(Action action, boolean enable) {
        boolean isChecked = (action instanceof Checkable) ? ((Checkable)action).isChecked() : false;
        for (Enumeration e = components(actionItems, action); e.hasMoreElements(); ) {
        JMenuItem item = (JMenuItem)e.nextElement();
        if (item != null) {
            item.setEnabled(enable);
            if (item instanceof JCheckBoxMenuItem) {
                ((JCheckBoxMenuItem)item).setState(isChecked);
            }
        }
        }

        for (Enumeration e = components(actionButtons, action); e.hasMoreElements(); ) {
        Component button = (Component)e.nextElement();
        if (button != null) {
            button.setEnabled(enable);
            if (button instanceof JToggleButton) {
                ((JToggleButton)button).setSelected(isChecked);
            }
        }
        }
    }

    /**
     * Uses the action's own isEnabled, which for Undo, Redo and Revert is worked out from the
     * current document.
     */
    public void enableAction(Action action) {
	enableAction(action, action.isEnabled());
    }

    /**
     * Nothing is refreshed unless there is a current document with an undo manager; otherwise
     * every action keeps its previous state. Exceptions are printed and swallowed, so the listener
     * callbacks that call this never fail.
     */
    public void enableCommands() {
    	try {
            Document document = application.getCurrentDocument();
            if (document != null) {
    	    	UndoManager undoManager = document.getUndoManager();
    	    
    	    	// we can't do anything without undo 
    	    	if (undoManager != null) {
    		    	for (ActionHandler a = this; a != null; a = a.nextInChain) {
    			    	Enumeration e = a.actions.elements();
    			    	while (e.hasMoreElements()) {
    					Action action = (Action)e.nextElement();
    					enableAction(action);
    			    	}
    		    	}

					// With a limit of 1 both items show the single toggling edit's name, matching
					// the enablement rule in UndoAction and RedoAction.
					if (undoManager.getLimit() == 1) {
			    		setActionText(undoAction, undoManager.getUndoOrRedoPresentationName());
						setActionText(redoAction, undoManager.getUndoOrRedoPresentationName());
					} else {
						setActionText(undoAction, undoManager.getUndoPresentationName());
						setActionText(redoAction, undoManager.getRedoPresentationName());
					}
		    	}
            }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    public void showMessage(String message) {
	application.showMessage(message);
    }

    public void showProgress(int percentage) {
	application.showProgress(percentage);
    }

    /**
     * Only changes from documents or from the application trigger a refresh; other sources are
     * ignored.
     */
    public void propertyChange(PropertyChangeEvent e) {
	Object source = e.getSource();
        if (source instanceof Document || source == application) {
			enableCommands();
		}
	}

    /**
     * An edit from a document changes what can be undone, so commands and labels are refreshed.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
	Object source = e.getSource();
	if (source instanceof Document) {
	    enableCommands();
	}
    }
    
    /**
     * Put up a busy cursor.
     * 
     * @param busy  if true start your busy cursor
     */
    public void busyCursor(boolean busy) {
	application.busyCursor(busy);
    }
}
