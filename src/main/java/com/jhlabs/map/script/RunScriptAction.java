/*
 * Swing action, used for buttons and menu items added by GlobalFunctions, that calls the script
 * object's action method with the ActionEvent when it fires.
 */
package com.jhlabs.map.script;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.This;

import com.jhlabs.io.NullInputStream;
import com.jhlabs.map.MapAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * An action that simply runs a script
 */
class RunScriptAction extends MapAction {
	
	private This handler;

	public RunScriptAction(This handler, String name, String iconPath) {
        super(name);
		this.handler = handler;
        try {
			// getResource returns null when the icon is not beside this class on the classpath,
			// and the ImageIcon constructor then throws NullPointerException. The catch tries
			// iconPath as a file path next, then falls back to the bundled Script24.gif.
			putValue(javax.swing.Action.SMALL_ICON, new ImageIcon(getClass().getResource(iconPath)));
        } catch (NullPointerException e) {
            if (new File(iconPath).exists())
				putValue(javax.swing.Action.SMALL_ICON, new ImageIcon(iconPath));
            else
				putValue(javax.swing.Action.SMALL_ICON, new ImageIcon(getClass().getResource("Script24.gif")));
        }
		putValue(javax.swing.Action.SHORT_DESCRIPTION, name);
        putValue(javax.swing.Action.LONG_DESCRIPTION, name);
	}

	public void actionPerformed(ActionEvent e) {
        try {
			// The interpreter shares the handler's namespace, so the view and map set here become
			// variables the action method can read.
			Interpreter interpreter = new Interpreter(new NullInputStream(), System.out, System.out, false, handler.getNameSpace());
			interpreter.set("view", getMapView());
			interpreter.set("map", getMap());
			handler.invokeMethod("action", new Object[] {e});
        } catch (EvalError ex) {
			ScriptingExtension.reportError(ex);
        }
	}
}
