package com.daltevex.geo.model;

import javax.swing.table.TableModel;

import org.locationtech.jts.geom.CoordinateFilter;
import org.locationtech.jts.geom.Geometry;

/**
 * Rows of a table that each have a geometry, as read and transformed by the cartogram engine.
 */
public interface GeoModel {

    int getRowCount();

    /**
     * The row's geometry, or null when the row has none.
     */
    Geometry getGeometry(int row);

    /**
     * The attribute values of the rows, row for row.
     */
    TableModel getTableModel();

    /**
     * Moves the coordinates of the geometries held in the given column.
     */
    void apply(int column, CoordinateFilter coordinateFilter);

    /**
     * Moves the coordinates of the rows' geometries.
     */
    void apply(CoordinateFilter coordinateFilter);
}
