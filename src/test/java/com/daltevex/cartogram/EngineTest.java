/*
 * Tests the cartogram Engine, which takes a geo model and a size-column selection and, after run,
 * returns from transf() a coordinate filter that deforms geometries. The first test uses four unit
 * squares in a table with values 1, 2, 3 and 6. The second resolves five country names to outlines
 * through ThemeMapGeoModel and sizes them by population. Each test applies the filter to copies of
 * the regions and compares their areas with the values, and the second also checks that no outline
 * becomes invalid.
 */
package com.daltevex.cartogram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltevex.application.cartoplot.projection.ThemeMapGeoModel;
import com.daltevex.application.cartoplot.view.DefaultThemeMapModel;
import com.daltevex.common.selection.SimpleSelection;
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.data.table.Column;
import com.daltevex.filter.SimpleFilter;
import com.daltevex.geo.model.SimpleGeoModel;
import com.daltevex.molap.dataframe.DataFrame;

import java.io.StringReader;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateFilter;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;

class EngineTest {

    @Test
    void regionAreasFollowTheValues() {
        GeometryFactory factory = new GeometryFactory();
        double[] values = {1, 2, 3, 6};
        DefaultTableModel table = new DefaultTableModel(new Object[]{"geometry", "value"}, 0);
        for (int i = 0; i < values.length; i++) {
            // i % 2 and i / 2 lay the four squares out in a 2 × 2 grid; i = 3 gives the square at
            // (1, 1).
            double x = i % 2, y = i / 2;
            Polygon square = factory.createPolygon(new Coordinate[]{new Coordinate(x, y), new Coordinate(x + 1, y),
                    new Coordinate(x + 1, y + 1), new Coordinate(x, y + 1), new Coordinate(x, y)});
            table.addRow(new Object[]{square, values[i]});
        }
        SimpleSingleSelection<Column> size = new SimpleSingleSelection<>();
        // Column 1 holds the values that size the regions.
        size.setSelected(new Column(table, 1));
        Engine engine = new Engine(new SimpleGeoModel(table), size, null, () -> false);
        engine.setSigma(0.01);
        engine.run();

        CoordinateFilter transform = engine.transf();
        double[] areas = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            // JTS copy is deep, so applying the filter moves only the copy and leaves the table's
            // squares untouched.
            Geometry region = ((Geometry) table.getValueAt(i, 0)).copy();
            region.apply(transform);
            // Coordinates changed in place through a filter need geometryChanged so JTS drops its
            // cached envelope before getArea.
            region.geometryChanged();
            areas[i] = region.getArea();
        }
        for (int i = 1; i < values.length; i++) {
            // The tolerance is 10 % of the expected ratio; the 6 : 1 square passes with an area
            // ratio between 5.4 and 6.6.
            assertEquals(values[i] / values[0], areas[i] / areas[0], 0.1 * values[i] / values[0]);
        }
    }

    /**
     * Five countries from the shipped outlines; India's share of the population is about nine times
     * its share of the area, Canada's about a twentieth.
     */
    @Test
    void outlinesStayValidWhenOneCountryGrowsALot() throws Exception {
        // Populations in the same row order as the CSV; they add up to 2047, the total used below.
        double[] population = {335, 40, 216, 26, 1430};
        DataFrame<Integer, String, Object> frame = DataFrame.readCSV(new StringReader("country,population\n"
                + "United States,335\nCanada,40\nBrazil,216\nAustralia,26\nIndia,1430\n"));
        ThemeMapGeoModel geoModel = new ThemeMapGeoModel(new DefaultThemeMapModel<>("test", frame,
                new SimpleSingleSelection<Integer>(), new SimpleSelection<Integer>(), new SimpleFilter<Integer>()));
        SimpleSingleSelection<Column> size = new SimpleSingleSelection<>();
        // The regions are sized by column 1 of the geo model's own table.
        size.setSelected(new Column(geoModel.getTableModel(), 1));
        Engine engine = new Engine(geoModel, size, null, () -> false);
        engine.setSigma(0.01);
        engine.run();

        double[] areas = new double[population.length];
        double totalArea = 0;
        for (int row = 0; row < population.length; row++) {
            Geometry region = geoModel.getGeometry(row).copy();
            region.apply(engine.transf());
            region.geometryChanged();
            // isValid rejects a ring that crosses itself, and the message names the country.
            assertTrue(region.isValid(), frame.getValueAt(row, "country") + " folds");
            areas[row] = region.getArea();
            totalArea += areas[row];
        }
        for (int row = 0; row < population.length; row++) {
            // India's share is 1430 / 2047 ≈ 0.699, so with the 15 % tolerance its area share must
            // fall between about 0.594 and 0.803.
            double share = population[row] / 2047;
            assertEquals(share, areas[row] / totalArea, 0.15 * share);
        }
    }
}
