package com.jhlabs.map.script;

import bsh.This;

import com.jhlabs.app.Application;
import com.jhlabs.app.Document;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapController;
import com.jhlabs.map.MapDocument;
import com.jhlabs.map.MapView;
import com.jhlabs.map.Tool;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * A class containing functions callable from the BeanShell scripting environment.
 */
public class GlobalFunctions {

	public GlobalFunctions() {
	}

	public boolean confirm(Object question) {
		// Option type 2 is OK/Cancel and message type 3 is a question; only OK (result 0) returns
		// true, while Cancel or closing the dialog returns false.
		return JOptionPane.showConfirmDialog(null, question, "Confirm", 2, 3) == 0;
	}

	public String ask(Object question) {
		// Returns null when the user cancels.
		return JOptionPane.showInputDialog(question);
	}

	public void message(Object message) {
		// Message type 1 is the information icon.
		JOptionPane.showMessageDialog(null, message, "Message", 1);
	}

	public void warning(Object message) {
		// Message type 2 is the warning icon.
		JOptionPane.showMessageDialog(null, message, "Warning", 2);
	}

	public void error(Object message) {
		// Message type 0 is the error icon.
		JOptionPane.showMessageDialog(null, message, "Error", 0);
	}

	/**
	 * Position is 1-based for scripts and converted to 0-based here. When the current document is
	 * a MapDocument, the button goes to its controller; otherwise it goes to the application.
	 */
	public void insertButton(int position, String name, String iconFile, This handler) {
		MapApplication application = (MapApplication)Application.theApplication;
		Document doc = application.getCurrentDocument();
		Action action = new RunScriptAction(handler, name, iconFile != null ? iconFile : "Script24.gif");
		application.registerAction(action);
		if (doc != null && doc instanceof MapDocument)
			((MapController)doc.getController()).insertButton(position - 1, action);
		else
			application.insertButton(position - 1, action);
	}

	/**
	 * Position is 1-based as in insertButton.
	 */
	public void insertMenuItem(int position, String name, This handler) {
		MapApplication application = (MapApplication)Application.theApplication;
		Document doc = application.getCurrentDocument();
		Action action = new RunScriptAction(handler, name, "Script24.gif");
		application.registerAction(action);
		if (doc != null && doc instanceof MapDocument)
			((MapController)doc.getController()).insertMenuItem(position - 1, action);
		else
			application.insertMenuItem(position - 1, action);
	}

	public void registerAction(String name, This handler) {
		MapApplication application = (MapApplication)Application.theApplication;
		application.getCurrentDocument();
		Action action = new RunScriptAction(handler, name, "Script24.gif");
		application.registerAction(action);
	}
	
	public void insertTool(int position, String name, String iconFile, int drawType, This handler) {
		Tool tool = new ScriptTool(handler, name, iconFile != null ? iconFile : "Script24.gif", drawType);
		Application.theApplication.registerPlugin(tool);
	}
	
	/**
	 * Puts a one-shot tool on the view. The view's current tool is saved so that ScriptTool can
	 * put it back when the drag ends.
	 */
	public void dragArea(MapView view, int drawType, This handler) {
		ScriptTool tool = new ScriptTool(handler, "dragArea", "Script24.gif", drawType);
		tool.setTemporaryTool(view.getTool());
		view.setTool(tool);
	}
	
	/**
	 * The handler's functions become application lifecycle callbacks.
	 */
	public void addApplicationCustomizer(This handler) {
		MapApplication application = (MapApplication)Application.theApplication;
		application.registerPlugin(new MapApplicationCustomizer(handler));
	}

}
