package com.jhlabs.app;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * a document window, showing one view of a document.
 *
 * @see com.jhlabs.app.Document
 */
public class DocumentWindow implements PropertyChangeListener, StatusDisplay {

    /**
     * The application that this window is running under.
     */
    protected Application application;

    /**
     * The toolbar associated with this window.
     */
    protected JToolBar toolBar;

    private DocumentController controller;
    private Document document;
    private int viewNumber;
    private JFrame jFrame;
    private DocJFrameListener jFrameListener;
    protected StatusBar statusBar;
    protected JLabel statusLabel;
    private boolean closed = false;
    private JMenu windowsMenu;
    private JMenu recentMenu;
    /**
     * Distinct per window, in construction order. WindowMenuItem stores this ID and looks the
     * window up through the application instead of holding the window.
     */
    private int uniqueID;
    private static int uniqueIDCount = 0;

    /**
     * Routes frame events to this window. Activation tells the application which window is
     * current, and the close box goes through doClose so the save prompt can cancel it.
     */
    static class DocJFrameListener extends WindowAdapter {
        private final DocumentWindow documentWindow;

        public void windowActivated(WindowEvent e) {
            documentWindow.application.activateWindow(documentWindow);
        }

        public void windowClosing(WindowEvent e) {
            documentWindow.doClose(true);
        }

        DocJFrameListener(DocumentWindow documentWindow) {
            this.documentWindow = documentWindow;
        }
    }

    public DocumentWindow(Document doc, DocumentController controller) {
        // Post-increment, so the first window gets 0, the next 1, and so on.
        uniqueID = uniqueIDCount++;
        document = doc;
        this.controller = controller;

        application = document.getApplication();
        jFrame = new JFrame();
        // Swing must not hide or dispose the frame by itself. Closing happens only through
        // windowClosing and doClose, so choosing Cancel leaves the window open.
        jFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        application.addPropertyChangeListener(this);
        document.addPropertyChangeListener(this);
        document.addView(this);
        // Read after addView, so the number is taken once this window is counted among the
        // document's views.
        viewNumber = document.getViewNumber();

        // Needs document and viewNumber already set, since the title uses both.
        setWindowTitle();
        getContentPane().setLayout(new BorderLayout());

        String iconName = application.getDocumentWindowImage();
        if (iconName != null) {
            jFrame.setIconImage(new ImageIcon(getClass().getResource(iconName)).getImage());
        }

        // Kept in a field so dispose can remove the same listener.
        jFrame.addWindowListener(jFrameListener = new DocJFrameListener(this));
        jFrame.setJMenuBar(controller.makeMenubar(this));

        toolBar = controller.makeToolbar();
        jFrame.getContentPane().add(toolBar, BorderLayout.NORTH);

        statusBar = new StatusBar();
        jFrame.getContentPane().add(statusBar, BorderLayout.SOUTH);
        // revalidate is suppressed so status updates don't trigger relayout
        statusLabel = new JLabel() {
            public void revalidate() {
            }
        };
        statusBar.add(statusLabel);
        // Opaque, so the label fills its own background and paintImmediately overwrites the
        // previous text.
        statusLabel.setOpaque(true);
    }

    /**
     * get the underlying JFrame for this DocumentWindow.
     */
    public JFrame getJFrame() {
        return jFrame;
    }

    /**
     * get the content pane of the underlying frame.
     */
    public Container getContentPane() {
        return jFrame.getContentPane();
    }

    public void setWindowsMenu(JMenu windowsMenu) {
        this.windowsMenu = windowsMenu;
    }

    public JMenu getWindowsMenu() {
        return windowsMenu;
    }

    public void setRecentMenu(JMenu recentMenu) {
        this.recentMenu = recentMenu;
        rebuildRecentMenu();
    }

    public JMenu getRecentMenu() {
        return recentMenu;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    public boolean isVisible() {
        return jFrame != null;
    }

    public void setVisible(boolean b) {
        jFrame.setVisible(b);
    }

    public void toFront() {
        jFrame.toFront();
    }

    public void validate() {
        jFrame.validate();
    }

    /**
     * Set the size of the document window.
     */
    public void setSize(int w, int h) {
        jFrame.setSize(w, h);
    }

    /**
     * Set the bounds of the document window.
     */
    public void setBounds(int x, int y, int w, int h) {
        jFrame.setBounds(x, y, w, h);
    }

    /**
     * Get the bounds of the document window.
     */
    public Rectangle getBounds() {
        return jFrame.getBounds();
    }

    /**
     * Pack the contained widgets and shrinkwrap the window.
     */
    public void pack() {
        jFrame.pack();
    }

    /**
     * Number that identifies the view of the document that this window
     * is associated with.
     */
    public int getViewNumber() {
        return viewNumber;
    }

    /**
     * Set the document that this window is viewing.
     */
    public void setDocument(Document doc) {
        // Unhooks from the old document before attaching to the new one, so the window never
        // listens to, or counts as a view of, two documents. doc must not be null. The same
        // document again (its content was replaced) keeps the window's view number.
        if (doc != document) {
            if (document != null) {
                document.removePropertyChangeListener(this);
                document.removeView(this);
            }
            document = doc;
            document.addPropertyChangeListener(this);
            document.addView(this);
            viewNumber = document.getViewNumber();
        }
        setWindowTitle();
    }

    /**
     * Return the Document associated with this DocumentWindow.
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Get the controller associated with the window.
     */
    public DocumentController getDocumentController() {
        return controller;
    }

    /**
     * get the frame menu bar from the controller
     */
    public JMenuBar getFrameMenuBar() {
        return getDocumentController().menuBar;
    }

    /**
     * get the frame toolbar from the controller
     */
    public JToolBar getFrameToolBar() {
        return getDocumentController().toolBar;
    }

    /**
     * get the toolbar associated with this window instance
     */
    public JToolBar getToolBar() {
        return toolBar;
    }

    /**
     * get the menubar associated with this window instance
     */
    public JMenuBar getMenuBar() {
        return jFrame != null ? jFrame.getJMenuBar() : null;
    }

    /**
     * Handle property changes by updating the window's title and menus.
     */
    public void propertyChange(PropertyChangeEvent e) {
        Object source = e.getSource();
        String p = e.getPropertyName();
        // Title changes are taken only from this window's own document. "windows" and
        // "recentDocuments" are handled from any source, such as the application.
        if (source == document &&
                (p.equals("file") || p.equals("changed") || p.equals("views"))) {
            setWindowTitle();
        } else if (p.equals("windows")) {
            rebuildWindowsMenu();
        } else if (p.equals("recentDocuments")) {
            rebuildRecentMenu();
        }
    }

    /**
     * Enable the command widgets (menus and toolbar buttons).
     * By default... delegates to the document controller.
     *
     * @see DocumentController#enableCommands()
     */
    public void enableCommands() {
        getDocumentController().enableCommands();
    }

    /**
     * Get the title for this window. Subclasses can override this
     * to provide meaningful titles.
     */
    protected String getWindowTitle() {
        // Example: title "Report", three views, viewNumber 2 and changed gives "* Report[2]". With
        // one view and no changes it is just "Report".
        String title = document.getTitle();
        if (document.numViews() > 1) {
            title += "[" + viewNumber + "]";
        }
        if (document.isChanged()) {
            title = "* " + title;
        }
        return title;
    }

    /**
     * Set the frame caption based on the state of the document.
     */
    public void setWindowTitle() {
        String title = getWindowTitle();
        jFrame.setTitle(title);
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    /**
     * Return a resource bundle of common resource strings.
     * The default version looks for a bundle named ...CommonResourceBundle.
     */
    public ResourceBundle getCommonResources() {
        return ResourceBundle.getBundle("com.jhlabs.app.CommonResourceBundle");
    }

    /**
     * Prepare to close a window. If this is the last view of a changed
     * document, the user will be given the option to save it. Return
     * "false" if the user cancels or the save fails.
     */
    public boolean confirmClose() {
        // Only the last view of a changed document prompts. Closing one of several views leaves
        // the document open, so nothing is lost.
        if (document.numViews() == 1 && document.isChanged()) {
            Object arguments[] = {document.getTitle()};
            String message =
                    MessageFormat.format(getCommonResources().getString("saveBeforeClose"), arguments);
            String[] saveOptionNames = {"Save", "Don't Save", "Cancel"};
            int result = JOptionPane.showOptionDialog(
                    null, message, "Save Changes",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null, saveOptionNames, saveOptionNames[0]);
            // 0 is Save, and the window closes only if doSave succeeds. 1 is Don't Save and clears
            // the changed flag so no later check prompts again. Cancel, or dismissing the dialog
            // (-1), keeps the window open.
            if (result == 0) {
                return document.getController().doSave(document);
            } else if (result == 1) {
                document.setChanged(false);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Detach the window from its document and let the application close it.
     */
    public void closeWindow(boolean quitting) {
        // Detach from the document before the application closes the window, so later document
        // events and view counts no longer include it.
        document.removePropertyChangeListener(this);
        document.removeView(this);
        application.closeWindow(this, quitting);
    }

    /**
     * Close the window (after confirming that the user wants to close).
     */
    public void doClose(boolean quitting) {
        if (confirmClose()) {
            closeWindow(quitting);
        }
    }

    /**
     * Has the window been closed?
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Dispose the visual elements of the DocumentWindow.
     */
    public void dispose() {
        // Removed first so no window event from the disposing frame reaches doClose or
        // activateWindow.
        jFrame.removeWindowListener(jFrameListener);
        jFrame.dispose();
        if (windowsMenu != null) {
            // Each WindowMenuItem listens to a document and must be disposed to unhook it. This
            // iterates backwards, as rebuildWindowsMenu does.
            for (int i = windowsMenu.getItemCount() - 1; i >= 0; i--) {
                JMenuItem item = windowsMenu.getItem(i);
                if (item instanceof WindowMenuItem) {
                    ((WindowMenuItem)item).dispose();
                }
            }
        }
        // isClosed becomes true only here, not in closeWindow.
        closed = true;
    }

    /**
     * Display a message in the document status bar.
     */
    public void showMessage(String message) {
        if (statusLabel != null) {
            // A single space keeps the label one text line high instead of collapsing when
            // cleared.
            if (message.length() == 0) {
                message = " ";
            }
            statusLabel.setText(message);
            // paintImmediately shows the message at once, even during long work on the event
            // thread. It is not done while application.inPaint is set.
            if (!application.inPaint) {
                statusLabel.paintImmediately(new Rectangle(statusLabel.getSize()));
            }
        }
    }

    /**
     * Display a progress message in the document status bar.
     *
     * @param percentage percent completed
     */
    public void showProgress(int percentage) {
        // For example, 42 is shown as "42%".
        showMessage(percentage + "%");
    }

    /**
     * Set the cursor to a busy cursor.
     *
     * @param onOff "true" for busy cursor, "false" for default cursor.
     */
    public void busyCursor(boolean onOff) {
        if (jFrame != null) {
            jFrame.setCursor(Cursor.getPredefinedCursor(
                    onOff ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Get a printable string associated with the window.
     */
    public String toString() {
        return jFrame.getTitle();
    }

    /**
     * Cleanup when window goes out of scope.
     */
    public void finalize() {
        if (Application.debugLevel > 0) {
            System.out.println("DocumentWindow.finalize()");
        }
    }

    /**
     * Rebuild this window's windows menu from the application's windows.
     */
    public void rebuildWindowsMenu() {
        if (windowsMenu != null) {
            // Backwards, because removing an item shifts the indices after it. Only WindowMenuItem
            // entries are removed and disposed; other items in the menu stay.
            for (int i = windowsMenu.getItemCount() - 1; i >= 0; i--) {
                JMenuItem item = windowsMenu.getItem(i);
                if (item instanceof WindowMenuItem) {
                    windowsMenu.remove(item);
                    ((WindowMenuItem)item).dispose();
                }
            }

            // One item per application window, this window included, appended after the kept
            // items.
            Enumeration e = application.getWindows();
            while (e.hasMoreElements()) {
                DocumentWindow w = (DocumentWindow)e.nextElement();
                JMenuItem item = new WindowMenuItem(w);
                windowsMenu.add(item);
            }
        }
    }

    /**
     * make the recent name menu reflect the application recent list.
     */
    private void rebuildRecentMenu() {
        if (recentMenu != null) {
            // The whole menu is cleared, so it must hold only recent-document entries. A null or
            // empty list leaves it empty.
            recentMenu.removeAll();
            Vector v = application.getRecentDocuments();
            if ((v != null) && (v.size() > 0)) {
                Enumeration e = v.elements();
                while (e.hasMoreElements()) {
                    // The recent list must hold File objects.
                    File f = (File)e.nextElement();
                    Action action = new RecentAction(f);
                    // The item shows the full path and uses the action only as a listener, not as
                    // its Action.
                    JMenuItem item = new JMenuItem(f.getPath());
                    recentMenu.add(item);
                    item.addActionListener(action);
                }
            }
        }
    }
}
