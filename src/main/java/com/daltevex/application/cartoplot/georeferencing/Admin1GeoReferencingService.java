package com.daltevex.application.cartoplot.georeferencing;

import com.daltevex.cartoplot.swing.georeferencing.NameGeoReferencingService;
import com.daltevex.molap.dataframe.DataFrame;

/**
 * Places rows on the outline of the first-level administrative region (state, province) named in a text column.
 */
public class Admin1GeoReferencingService<R, C> extends NameGeoReferencingService<R, C> {

    public Admin1GeoReferencingService(DataFrame<R, C, ?> dataFrame) {
        super(dataFrame, Admin1GeoReferencingService.class.getResource("admin1.txt"));
    }
}
