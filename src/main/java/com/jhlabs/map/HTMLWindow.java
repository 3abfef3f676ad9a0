/*
 * A Swing frame that browses HTML pages in an HTMLPane, with back, forward and home toolbar
 * buttons. Navigation goes through showDocument, which records a LinkTask holding the page being
 * left in an UndoManager and then loads the new page through showDocumentNoHistory. Back and
 * forward undo and redo those edits, and each LinkTask swaps its stored URL with the current page,
 * so one edit can step either way. The field currentPage is compared against on every path so that
 * the same page is never reloaded. A static block appends this package to the URL protocol handler
 * packages before any window exists.
 */
package com.jhlabs.map;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

public class HTMLWindow extends JFrame implements HyperlinkListener {
	private HTMLPane helpPane;

	private JScrollPane scrollPane;

	private JButton backButton;

	private JButton forwardButton;

	private JButton homeButton;

	private Action backAction;

	private Action forwardAction;

	/**
	 * Enabled state is not stored but computed from the undo manager on each query; enableButtons
	 * copies it onto the button after every history change.
	 */
	static class BackAction extends AbstractAction {
		private final HTMLWindow window;

		public BackAction(HTMLWindow window) {
			super("back");
			this.window = window;
		}

		public boolean isEnabled() {
			return window.undoManager.canUndo();
		}

		public void actionPerformed(ActionEvent e) {
			window.undoManager.undo();
			window.enableButtons();
		}
	}

	static class ForwardAction extends AbstractAction {
		private final HTMLWindow window;

		public ForwardAction(HTMLWindow window) {
			super("forward");
			this.window = window;
		}

		public boolean isEnabled() {
			return window.undoManager.canRedo();
		}

		public void actionPerformed(ActionEvent e) {
			window.undoManager.redo();
			window.enableButtons();
		}
	}

	static class HomeAction extends AbstractAction {
		private final HTMLWindow window;

		public HomeAction(HTMLWindow window) {
			super("home");
			this.window = window;
		}

		public void actionPerformed(ActionEvent e) {
			window.showDocument(window.homeURL);
		}
	}

	/**
	 * One history step: the constructor captures the page showing at that moment, so the task must
	 * be built before the new page is shown.
	 */
	static class LinkTask extends AbstractUndoableEdit {
		private final HTMLWindow window;

		private URL url;

		public LinkTask(HTMLWindow window) {
			this.window = window;
			this.url = window.currentPage;
		}

		/**
		 * Swaps rather than restores: with A stored while B is showing, undo shows A and stores B,
		 * and a later redo shows B and stores A again.
		 */
		public void undo() {
			URL t = window.currentPage;
			window.showDocumentNoHistory(url);
			url = t;
		}

		public void redo() {
			undo();
		}

		/**
		 * undo and redo never call the superclass, so the base class's done flag never changes;
		 * returning true leaves it to the UndoManager's position to decide whether redo is
		 * possible.
		 */
		public boolean canRedo() {
			return true;
		}
	}

	/**
	 * Holds the LinkTask edits; the back and forward actions reach it through the window to test
	 * and move the history.
	 */
	private UndoManager undoManager = new UndoManager();

	private URL homeURL;

	private URL currentPage;

	static {
		// add our handler packages to the protocol handlers
		Properties newP = new Properties(System.getProperties());
		// Wrapping the current properties as defaults keeps every existing system property visible
		// while only this key is overridden.
		final String protocolPathProp = "java.protocol.handler.pkgs";
		newP.put(protocolPathProp,
				newP.getProperty(protocolPathProp) + "|com.jhlabs.map");
		System.setProperties(newP);
	}

	/**
	 * The start page becomes both home and current page before init, so HomeAction and the first
	 * LinkTask can read them; the final enableButtons disables back and forward while the history
	 * is empty.
	 */
	public HTMLWindow(String title, URL url) {
		super(title);
		this.currentPage = url;
		this.homeURL = url;
		init(url);
		// helpPane stays null when init could not make the pane and showed the error instead.
		if (helpPane != null)
			helpPane.getEditorPane();
		enableButtons();
	}

	/**
	 * Builds the toolbar first and the page pane second; an exception thrown anywhere in the
	 * build, including by the HTMLPane constructor, ends the build and is reported as an
	 * invalid-URL dialog.
	 */
	public void init(URL url) {
		setBounds(200, 25, 400, 400);
		try {
			getContentPane().setLayout(new BorderLayout());
			JToolBar toolBar = new JToolBar();
			backButton = new JButton(getIcon("Back24.gif"));
			forwardButton = new JButton(getIcon("Forward24.gif"));
			homeButton = new JButton(getIcon("Home24.gif"));
			// The actions are also kept in fields so enableButtons can ask them for their enabled
			// state.
			backButton.addActionListener(backAction = new BackAction(this));
			forwardButton.addActionListener(forwardAction = new ForwardAction(
					this));
			homeButton.addActionListener(new HomeAction(this));
			toolBar.add(backButton);
			toolBar.add(forwardButton);
			toolBar.add(homeButton);
			getContentPane().add(toolBar, BorderLayout.NORTH);
			helpPane = new HTMLPane(url);
			getContentPane().add(helpPane, BorderLayout.CENTER);
			helpPane.getEditorPane().addHyperlinkListener(this);
			// Pages load in the background, so the title is taken once the new page is in.
			helpPane.getEditorPane().addPropertyChangeListener("page",
					e -> setTitle((String)helpPane.getEditorPane().getDocument().getProperty(Document.TitleProperty)));
		} catch (Exception e) {
			e.printStackTrace();
			Object[] arguments = { url };
			String message = MessageFormat.format("Invalid URL: {0}", arguments);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);

		}
	}

	private Icon getIcon(String name) {
		// The image name is resolved as a class resource, relative to this class's package.
		return new ImageIcon(getClass().getResource(name));
	}

	/**
	 * Call after every change to undoManager, since the buttons do not track the actions' state on
	 * their own.
	 */
	private void enableButtons() {
		backButton.setEnabled(backAction.isEnabled());
		forwardButton.setEnabled(forwardAction.isEnabled());
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only ACTIVATED events navigate; hovering over a link does nothing.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			showDocument(e.getURL());
	}

	public void showDocument(URL url) {
		// A script link runs its script and leaves the page and the history as they are.
		if (url.getProtocol().equals("javascript")) {
			helpPane.linkActivated(url);
			return;
		}
		// Skipping the current page keeps clicks on a link to the page already showing out of the
		// history.
		if (url.equals(currentPage))
			return;
		// Order matters: the task is created before the page changes so it captures the page being
		// left, and it is added only after the page is shown.
		LinkTask task = new LinkTask(this);
		showDocumentNoHistory(url);
		undoManager.addEdit(task);
		enableButtons();
	}

	/**
	 * Used by undo and redo, so it changes the page without adding history; currentPage is set
	 * before the pane loads the new page.
	 */
	public void showDocumentNoHistory(URL url) {
		System.out.println("showDocumentNoHistory: " + url);
		if (url.equals(currentPage))
			return;
		currentPage = url;
		helpPane.linkActivated(url);
	}
}
