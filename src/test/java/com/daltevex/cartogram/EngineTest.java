package com.daltevex.cartogram;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.data.table.Column;
import com.daltevex.geo.model.SimpleGeoModel;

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
            double x = i % 2, y = i / 2;
            Polygon square = factory.createPolygon(new Coordinate[]{new Coordinate(x, y), new Coordinate(x + 1, y),
                    new Coordinate(x + 1, y + 1), new Coordinate(x, y + 1), new Coordinate(x, y)});
            table.addRow(new Object[]{square, values[i]});
        }
        SimpleSingleSelection<Column> size = new SimpleSingleSelection<>();
        size.setSelected(new Column(table, 1));
        Engine engine = new Engine(new SimpleGeoModel(table), size, null, () -> false);
        engine.setSigma(0.01);
        engine.run();

        CoordinateFilter transform = engine.transf();
        double[] areas = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            Geometry region = ((Geometry) table.getValueAt(i, 0)).copy();
            region.apply(transform);
            region.geometryChanged();
            areas[i] = region.getArea();
        }
        for (int i = 1; i < values.length; i++) {
            assertEquals(values[i] / values[0], areas[i] / areas[0], 0.1 * values[i] / values[0]);
        }
    }
}
