/*
 * Gives each data frame its own geo-referencing service factory and sets which services that
 * factory builds. getInstance looks the frame up in a static weak-keyed map and creates a factory
 * through the private constructor only when the lookup misses. The superclass then gets the
 * service array for that frame through the createServices override.
 */
package com.daltevex.application.cartoplot;

import com.daltevex.application.cartoplot.georeferencing.Admin1GeoReferencingService;
import com.daltevex.application.cartoplot.georeferencing.GoogleGeoReferencingService;
import com.daltevex.application.cartoplot.georeferencing.NominatimGeoReferencingService;
import com.daltevex.cartoplot.georeferencing.GeoReferencingService;
import com.daltevex.cartoplot.swing.georeferencing.SwingGeoReferencingServiceFactory;
import com.daltevex.cartoplot.swing.georeferencing.SwingGeometryGeoReferencingService;
import com.daltevex.cartoplot.swing.georeferencing.SwingLatLonGeoReferencingService;
import com.daltevex.cartoplot.swing.georeferencing.country.CountryGeoReferencingService;
import com.daltevex.molap.dataframe.DataFrame;

import java.util.Map;
import java.util.WeakHashMap;

public class CartoPlotGeoReferencingServiceFactory<R> extends SwingGeoReferencingServiceFactory<R> {
    /**
     * Keys are held weakly, so an entry can be dropped once its data frame is no longer strongly
     * reachable anywhere else.
     */
    private static Map<DataFrame, SwingGeoReferencingServiceFactory> ourInstances = new WeakHashMap<DataFrame, SwingGeoReferencingServiceFactory>();

    private CartoPlotGeoReferencingServiceFactory(DataFrame dataFrame) {
        super(dataFrame);
    }

    public static SwingGeoReferencingServiceFactory getInstance(DataFrame dataFrame) {
        // The dataFrame argument keeps the key strongly reachable for the rest of this call, so
        // the entry put here is still present for the get below.
        if (!ourInstances.containsKey(dataFrame)) {
            SwingGeoReferencingServiceFactory factory = new CartoPlotGeoReferencingServiceFactory(dataFrame);
            ourInstances.put(dataFrame, factory);
        }
        return ourInstances.get(dataFrame);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected GeoReferencingService[] createServices(DataFrame dataFrame) {
        // Builds six services, each bound to the same data frame, in the order listed here.
        return new GeoReferencingService[]{
                new SwingLatLonGeoReferencingService(dataFrame),
                new CountryGeoReferencingService(dataFrame),
                new NominatimGeoReferencingService(dataFrame),
                new GoogleGeoReferencingService(dataFrame),
                new SwingGeometryGeoReferencingService(dataFrame),
                new Admin1GeoReferencingService(dataFrame),
        };
    }
}
