package com.jhlabs.map;

/**
 * Interface for classes that can monitor events from the application to change
 * its behavior.
 */
public interface ApplicationCustomizer {
	void onStartApplication(MapApplication application);
	void onEndApplication(MapApplication application);

	/**
	 * Each view callback gets the view it concerns along with the application.
	 */
	void onOpenMapView(MapApplication application, MapView view);
	void onStartReload(MapApplication application, MapView view);
	void onProgressReload(MapApplication application, MapView view);
	void onEndReload(MapApplication application, MapView view);
	void onCloseMapView(MapApplication application, MapView view);
}
