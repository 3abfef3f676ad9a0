package com.daltevex.cartoplot.swing.georeferencing.country;

import com.daltevex.cartoplot.swing.georeferencing.NameGeoReferencingService;
import com.daltevex.molap.dataframe.DataFrame;

/**
 * Places rows on the outline of the country named in a text column (by name or ISO code, ignoring case).
 */
public class CountryGeoReferencingService<R, C> extends NameGeoReferencingService<R, C> {

    public CountryGeoReferencingService(DataFrame<R, C, ?> dataFrame) {
        super(dataFrame, CountryGeoReferencingService.class.getResource("countries.txt"));
    }
}
