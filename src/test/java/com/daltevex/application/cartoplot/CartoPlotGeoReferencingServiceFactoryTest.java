/*
 * Tests which geo-referencing service the CartoPlot factory picks by default for a DataFrame read
 * from CSV text. It also checks that a new theme map model starts with that same service.
 */
package com.daltevex.application.cartoplot;

import com.daltevex.application.cartoplot.georeferencing.Admin1GeoReferencingService;
import com.daltevex.application.cartoplot.georeferencing.NominatimGeoReferencingService;
import com.daltevex.application.cartoplot.view.DefaultThemeMapModel;
import com.daltevex.cartoplot.swing.georeferencing.SwingGeometryGeoReferencingService;
import com.daltevex.cartoplot.swing.georeferencing.SwingLatLonGeoReferencingService;
import com.daltevex.cartoplot.swing.georeferencing.country.CountryGeoReferencingService;
import com.daltevex.common.selection.SimpleSelection;
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.filter.SimpleFilter;
import com.daltevex.molap.dataframe.DataFrame;

import org.junit.jupiter.api.Test;

import java.io.StringReader;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

class CartoPlotGeoReferencingServiceFactoryTest {

    private static DataFrame<Integer, String, Object> frame(String csv) throws Exception {
        return DataFrame.readCSV(new StringReader(csv));
    }

    /**
     * Builds the factory for the frame and returns its default service.
     */
    private static Object defaultFor(String csv) throws Exception {
        return CartoPlotGeoReferencingServiceFactory.getInstance(frame(csv)).getDefault();
    }

    @Test
    void defaultServiceFitsTheFramesColumns() throws Exception {
        // The expected service follows the columns: lat and lon, a WKT point geometry, country,
        // state, or city names alone, each giving a different service.
        assertInstanceOf(SwingLatLonGeoReferencingService.class, defaultFor("city,lat,lon\nZurich,47.4,8.5\n"));
        assertInstanceOf(SwingGeometryGeoReferencingService.class, defaultFor("city,shape\nZurich,POINT (8.5 47.4)\n"));
        assertInstanceOf(CountryGeoReferencingService.class, defaultFor("city,country\nZurich,Atlantis\nParis,France\n"));
        assertInstanceOf(Admin1GeoReferencingService.class, defaultFor("state\nTexas\nBavaria\n"));
        assertInstanceOf(NominatimGeoReferencingService.class, defaultFor("city\nZurich\n"));
    }

    @Test
    void themeMapModelStartsWithTheCartoPlotDefault() throws Exception {
        DataFrame<Integer, String, Object> frame = frame("state\nTexas\nBavaria\n");
        // The model is given the frame, a name, two selections and a filter, but no service, so it
        // must take one by itself.
        DefaultThemeMapModel<Integer, String> model = new DefaultThemeMapModel<>("m", frame, new SimpleSingleSelection<Integer>(),
                new SimpleSelection<Integer>(), new SimpleFilter<Integer>());
        assertInstanceOf(Admin1GeoReferencingService.class, model.getGeoReferencingService());
        // Checks the very instance the factory gives as default for this frame, not just one of
        // the same class.
        assertSame(CartoPlotGeoReferencingServiceFactory.getInstance(frame).getDefault(), model.getGeoReferencingService());
    }
}
