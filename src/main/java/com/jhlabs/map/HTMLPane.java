/*
 * Shows an HTML page in a read-only editor pane inside a scroll pane and follows its links.
 * Ordinary links load later on the Swing event thread, while javascript: links and the page's
 * script blocks run in a BeanShell interpreter. The first link activation walks the document tree
 * and runs each script block. Every script shares one namespace, so names that page scripts define
 * remain available to later links.
 */
package com.jhlabs.map;

import bsh.Interpreter;
import bsh.NameSpace;

import com.jhlabs.app.Application;
import com.jhlabs.io.NullInputStream;

import java.awt.Container;
import java.awt.Cursor;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class HTMLPane extends JScrollPane {

    private JEditorPane html;

    /**
     * Runs twice per link: the first run loads the page and reschedules itself with url cleared,
     * and the second run restores the saved cursor and repaints the parent.
     */
    class PageLoader implements Runnable {
        private URL url;
    	private Cursor cursor;

    	PageLoader(URL u, Cursor c) {
    		url = u;
    		cursor = c;
    	}
    
    	public void run() {
    		System.out.println("PageLoader: "+url);
            if (url == null) {
    			// restore the original cursor
    			html.setCursor(cursor);
    			// repaint the parent so the new page shows
    			Container parent = html.getParent();
    			parent.repaint();
    		} else {
    			Document doc = html.getDocument();
    			try {
    				html.setPage(url);
    			} catch (IOException ioe) {
    				// After a failed load the previous document is put back, so the pane keeps
    				// showing the old page.
    				html.setDocument(doc);
    				getToolkit().beep();
    			} finally {
    				// schedule the cursor to revert after
    				// the paint has happened.
    				url = null;
    				SwingUtilities.invokeLater(this);
    			}
    		}
    	}
    }

    /**
     * One global namespace kept for the pane's lifetime, shared by every interpreter that script
     * creates.
     */
    private NameSpace nameSpace = new NameSpace((NameSpace)null, "global");

    public HTMLPane(URL url) throws IOException {
        html = new JEditorPane(url);
        html.setBorder(null);
        html.setEditable(false);
		JViewport vp = getViewport();
		vp.add(html);
    }

    public JEditorPane getEditorPane() {
        return html;
    }

/**
 * The script blocks are scanned and run once, on the first link activation rather than when the
 * page loads.
 */
boolean first = true;
    public void linkActivated(URL u) {
		if (first) {
			findScripts();
			first = false;
		}

		Cursor c = html.getCursor();
		Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		html.setCursor(waitCursor);
		if (u.getProtocol().equals("javascript")) {
			String script = u.getFile();
			// For a javascript: URL the script text is the URL's file part, minus any leading
			// slash.
			if (script.startsWith("/")) {
				script = script.substring(1);
			}
			System.out.println("javascript: "+script);

			script(script);
			html.setCursor(c);
		} else {
			SwingUtilities.invokeLater(new PageLoader(u, c));
		}
	}

	private boolean findScripts(Document document, Element e, boolean inScript) {
		if (e.isLeaf() && e.getName().equals("script")) {
			// A leaf named "script" toggles the flag. The flag is threaded through the children
			// and returned, so each comment leaf met in document order while it is on is run as
			// script text.
			inScript = !inScript;
		} else if (inScript && e.isLeaf() && e.getName().equals("comment")) {
			try {
				// The parser keeps the text of a script element as a comment.
				String script = (String)e.getAttributes().getAttribute(HTML.Attribute.COMMENT);
				System.out.println("Script: "+script);
				script(script);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		for (int i=0; i< e.getElementCount(); ++i) {
			inScript = findScripts(document, e.getElement(i), inScript);
		}
		return inScript;
	}
	
	protected void findScripts() {
		Document document = html.getDocument();
		Element e[] = document.getRootElements();
		for (int i=0; i< e.length; ++i) {
			findScripts(document, e[i], false);
		}
	}
	
	/**
	 * Runs a script of the page shown, only if that page is on this computer (a local file or one
	 * of the program's own pages); a page from anywhere else runs no code.
	 */
	protected void script(String script) {
		URL page = html.getPage();
		if (page == null || !(page.toString().startsWith("file:") || page.toString().startsWith("jar:file:")))
			return;
		try {
			// A new interpreter is made on each call but bound to the shared namespace, with
			// application, view and out set before evaluation; errors are printed, not thrown.
			Interpreter i = new Interpreter(new NullInputStream(), System.out, System.out, false, nameSpace);
			MapApplication application = (MapApplication)Application.theApplication;
			i.set("application", application);
			i.set("view", application.getCurrentMapView());
			i.set("out", System.out);
			i.eval(script);
		} catch (Exception ex) {
			System.out.println("ERROR: "+ex.toString());
		}
	}
}
