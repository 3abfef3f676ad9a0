/*
 * On a press, finds the feature under the pointer and opens its link URL in an HTML window,
 * reporting a missing or malformed link to the user. It extends DrawingTool but replaces both its
 * start checks and its enabled test, so it also runs on read-only views.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Feature;
import com.jhlabs.map.HTMLWindow;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class BrowseTool extends DrawingTool {
	public boolean doStartDrag() {
		Feature f = view.findFeature( currX, currY );
		view.showPosition( currX, currY );
		if ( f != null ) {
			String linkURL = f.getLinkURL();
			if ( linkURL != null ) {
				view.showMessage( linkURL );
				try {
					// The URL constructor throws MalformedURLException for text it can't parse,
					// which is shown in an error dialog instead of opening a window.
					HTMLWindow htmlWindow = new HTMLWindow( linkURL, new URL( linkURL ) );
					htmlWindow.show();
				}
				catch (MalformedURLException e) {
					Object[] arguments = { linkURL };
					String message = MessageFormat.format( "Invalid URL: {0}", arguments );
					JOptionPane.showMessageDialog( view, message, "Error", JOptionPane.ERROR_MESSAGE );
				}
			} else
				view.showMessage( "No link" );
		}
		// Returns false in every case, and creates no graphics, unlike DrawingTool, which creates
		// them before returning true.
		return false;
	}

	/**
	 * Browsing does not edit, so it works on any view and layer.
	 */
	public boolean isEnabled() {
		return true;
	}

	public String getHelpText() {
		return "Browse tool";
	}

	public String getToolTipText() {
		return "Browse tool";
	}
}
