/*
 * Picks the geometry column once at construction and serves each row's geometry from the table.
 * apply moves coordinates in place and marks each geometry as changed. A column index of -1 means
 * there are no geometries: getGeometry gives null and the column-less apply does nothing.
 */
package com.daltevex.geo.model;

import javax.swing.table.TableModel;

import org.locationtech.jts.geom.CoordinateFilter;
import org.locationtech.jts.geom.Geometry;

/**
 * GeoModel over a table whose first geometry-holding column gives the rows' geometries.
 */
public class SimpleGeoModel implements GeoModel {

    private final TableModel tableModel;
    private final int geometryColumn;

    public SimpleGeoModel(TableModel tableModel) {
        this.tableModel = tableModel;
        // Chosen only once, so later changes to the table's column types are not seen.
        this.geometryColumn = findGeometryColumn(tableModel);
    }

    /**
     * The first column typed as Geometry, else the first whose first value is one, else -1.
     */
    private static int findGeometryColumn(TableModel tableModel) {
        for (int c = 0; c < tableModel.getColumnCount(); c++) {
            // isAssignableFrom also accepts subclasses, for example a column typed as Point.
            if (Geometry.class.isAssignableFrom(tableModel.getColumnClass(c))) {
                return c;
            }
        }
        // Falls back to the values in row 0 for columns typed more loosely, such as Object; an
        // empty table cannot be probed this way.
        if (tableModel.getRowCount() > 0) {
            for (int c = 0; c < tableModel.getColumnCount(); c++) {
                if (tableModel.getValueAt(0, c) instanceof Geometry) {
                    return c;
                }
            }
        }
        return -1;
    }

    @Override
    public int getRowCount() {
        return tableModel.getRowCount();
    }

    @Override
    public Geometry getGeometry(int row) {
        if (geometryColumn < 0) {
            return null;
        }
        Object value = tableModel.getValueAt(row, geometryColumn);
        // A value in the column that is not a geometry, for example null, gives null.
        return value instanceof Geometry ? (Geometry) value : null;
    }

    @Override
    public TableModel getTableModel() {
        return tableModel;
    }

    @Override
    public void apply(int column, CoordinateFilter coordinateFilter) {
        for (int row = 0; row < getRowCount(); row++) {
            Object value = tableModel.getValueAt(row, column);
            // geometryChanged follows the filter so that JTS drops cached data such as the
            // envelope, which would otherwise keep the old bounds.
            if (value instanceof Geometry) {
                ((Geometry) value).apply(coordinateFilter);
                ((Geometry) value).geometryChanged();
            }
        }
    }

    @Override
    public void apply(CoordinateFilter coordinateFilter) {
        if (geometryColumn >= 0) {
            apply(geometryColumn, coordinateFilter);
        }
    }
}
