package com.daltevex.cartoplot.swing.georeferencing;

import com.daltevex.cartoplot.georeferencing.GeoReferencingService;
import com.daltevex.molap.dataframe.DataFrame;

/**
 * Holds the geo-referencing services of one data frame and picks the one that fits its columns best.
 */
public abstract class SwingGeoReferencingServiceFactory<R> {

    private final GeoReferencingService<R>[] services;

    @SuppressWarnings("unchecked")
    protected SwingGeoReferencingServiceFactory(DataFrame dataFrame) {
        services = createServices(dataFrame);
    }

    /**
     * Called once by the constructor: the services of the data frame, in order of preference on a tie.
     */
    protected abstract GeoReferencingService[] createServices(DataFrame dataFrame);

    /**
     * The service with the best fit, the earlier one on a tie; the first service when none fits.
     */
    public GeoReferencingService<R> getDefault() {
        GeoReferencingService<R> best = services[0];
        for (GeoReferencingService<R> service : services) {
            if (service.getFit() > best.getFit()) {
                best = service;
            }
        }
        return best;
    }
}
