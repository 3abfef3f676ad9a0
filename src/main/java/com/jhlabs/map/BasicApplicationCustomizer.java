/*
 * Provides an ApplicationCustomizer with empty start, end, view open, reload and view close hooks.
 * Subclasses override only the ones they need.
 */
package com.jhlabs.map;

/**
 * An ApplicationCustomizer whose callbacks do nothing.
 */
public class BasicApplicationCustomizer implements ApplicationCustomizer {

	public void onStartApplication( MapApplication app ) {
	}

	public void onEndApplication( MapApplication app ) {
	}

	public void onOpenMapView( MapApplication app, MapView view ) {
	}

	public void onStartReload( MapApplication app, MapView view ) {
	}

	public void onProgressReload( MapApplication app, MapView view ) {
	}

	public void onEndReload( MapApplication app, MapView view ) {
	}

	public void onCloseMapView( MapApplication app, MapView view ) {
	}
}
