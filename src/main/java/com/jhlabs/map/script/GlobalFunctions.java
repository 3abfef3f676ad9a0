/*
 * Gives BeanShell scripts a set of helper functions, reached through the variable system that
 * ScriptingExtension binds to a new instance. One group shows dialogs to confirm, ask for input
 * and report messages. The other group wraps a script object in a RunScriptAction, ScriptTool or
 * MapApplicationCustomizer and hands it to the running application found through
 * Application.theApplication. Most of these calls cast that application to MapApplication, so they
 * only work inside the map application.
 */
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
		// Only OK returns true, while Cancel or closing the dialog returns false.
		return JOptionPane.showConfirmDialog(null, question, "Confirm", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION;
	}

	/**
	 * Returns the text the user typed, or null if the dialog is cancelled.
	 */
	public String ask(Object question) {
		return JOptionPane.showInputDialog(question);
	}

	public void message(Object message) {
		JOptionPane.showMessageDialog(null, message, "Message", JOptionPane.INFORMATION_MESSAGE);
	}

	public void warning(Object message) {
		JOptionPane.showMessageDialog(null, message, "Warning", JOptionPane.WARNING_MESSAGE);
	}

	public void error(Object message) {
		JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Position counts from 1, since it is reduced by one before insertion: position 1 puts the
	 * button first. A null iconFile falls back to Script24.gif. The action is always registered
	 * with the application. It is then placed through the current map document's controller when a
	 * MapDocument is open, and through the application otherwise.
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
	 * Follows the same steps as insertButton, with a 1-based position and the fixed Script24.gif
	 * icon.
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

	/**
	 * Registers the script action with the application without inserting it as a button or menu
	 * item.
	 */
	public void registerAction(String name, This handler) {
		MapApplication application = (MapApplication)Application.theApplication;
		application.getCurrentDocument();
		Action action = new RunScriptAction(handler, name, "Script24.gif");
		application.registerAction(action);
	}
	
	/**
	 * Wraps the handler in a ScriptTool that draws a line for ScriptTool.DRAW_LINE and a rectangle
	 * for any other drawType, then registers it as a plugin.
	 */
	public void insertTool(int position, String name, String iconFile, int drawType, This handler) {
		Tool tool = new ScriptTool(handler, name, iconFile != null ? iconFile : "Script24.gif", drawType);
		Application.theApplication.registerPlugin(tool);
	}
	
	/**
	 * Installs a one-off drag tool on the view and remembers the view's current tool.
	 * ScriptTool.doEndDrag puts that tool back before calling the handler's endDrag method with
	 * the start and end points.
	 */
	public void dragArea(MapView view, int drawType, This handler) {
		ScriptTool tool = new ScriptTool(handler, "dragArea", "Script24.gif", drawType);
		tool.setTemporaryTool(view.getTool());
		view.setTool(tool);
	}
	
	/**
	 * Registers the handler as a plugin. Its optional event methods, such as onStartApplication or
	 * onOpenMapView, are called as the application and its views change.
	 */
	public void addApplicationCustomizer(This handler) {
		MapApplication application = (MapApplication)Application.theApplication;
		application.registerPlugin(new MapApplicationCustomizer(handler));
	}

}
