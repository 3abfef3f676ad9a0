/*
 * Forwards application and map-view lifecycle events to a BeanShell script object. For each event
 * it calls the script method of the same name, passing the application and, for view events, the
 * view as well. Events whose method the script does not define are ignored. Script errors are
 * shown through ScriptingExtension.reportError instead of reaching the caller.
 */
package com.jhlabs.map.script;

import bsh.EvalError;
import bsh.This;

import com.jhlabs.map.ApplicationCustomizer;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapView;

import java.util.Arrays;

class MapApplicationCustomizer implements ApplicationCustomizer {
	private This script;

	public MapApplicationCustomizer(This script) {
		this.script = script;
	}

	private void invokeMethod(String name, Object[] args) {
		try {
			// The check compares names only, so any script method with this name is tried with
			// these arguments.
			if (Arrays.asList(script.getNameSpace().getMethodNames()).contains(name))
				script.invokeMethod(name, args);
		} catch (EvalError ex) {
			ScriptingExtension.reportError(ex);
		}
	}

	public void onStartApplication(MapApplication application) {
		invokeMethod("onStartApplication", new Object[] {application});
	}

	public void onEndApplication(MapApplication application) {
		invokeMethod("onEndApplication", new Object[] {application});
	}

	public void onOpenMapView(MapApplication application, MapView view) {
		invokeMethod("onOpenMapView", new Object[] {application, view});
	}

	public void onStartReload(MapApplication application, MapView view) {
		invokeMethod("onStartReload", new Object[] {application, view});
	}

	public void onProgressReload(MapApplication application, MapView view) {
		invokeMethod("onProgressReload", new Object[] {application, view});
	}

	public void onEndReload(MapApplication application, MapView view) {
		invokeMethod("onEndReload", new Object[] {application, view});
	}

	public void onCloseMapView(MapApplication application, MapView view) {
		invokeMethod("onCloseMapView", new Object[] {application, view});
	}
}
