/*
 * Presents a ThemeMapModel's data frame as a GeoModel. Table values come from a table model over
 * the data frame, while geometries come from the theme map's geo-referencing service. The class
 * also holds per-view state: probing, the row selection and row filter, the color, image and label
 * column choices, per-column colormaps, and per-column color ranges built lazily from column
 * statistics. bounds caches the union of all geometry envelopes. It is computed in the constructor
 * and recomputed after each apply, which changes geometries in place through a JTS coordinate
 * filter.
 */
package com.daltevex.application.cartoplot.projection;

import com.daltevex.application.cartoplot.view.ThemeMapModel;
import com.daltevex.color.BtyColormapModel;
import com.daltevex.color.ColormapModel;
import com.daltevex.colormap.ColorMap;
import com.daltevex.common.selection.MutableSelection;
import com.daltevex.common.selection.MutableSingleSelection;
import com.daltevex.common.selection.SimpleSelection;
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.data.dataframe.DataFrameTableModel;
import com.daltevex.data.table.Column;
import com.daltevex.data.table.Row;
import com.daltevex.data.table.RowFactory;
import com.daltevex.data.table.TableStatistics;
import com.daltevex.filter.MutableFilter;
import com.daltevex.filter.SimpleFilter;
import com.daltevex.geo.model.GeoListener;
import com.daltevex.geo.model.GeoModel;
import com.daltevex.util.range.MBoundedRangeModel;
import com.daltevex.util.range.SimpleBoundedRangeModel;

import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import org.locationtech.jts.geom.CoordinateFilter;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

public class ThemeMapGeoModel implements GeoModel {

    protected final TableModel tableModel;
    protected final ThemeMapModel themeMapModel;

    /**
     * Supplies the MIN and MAX values from which getColorRangeModel builds its ranges.
     */
    private final TableStatistics tableStatistics;

    /**
     * Null until updateBounds finds a geometry with a non-empty envelope, and null again whenever
     * no such geometry exists.
     */
    protected Rectangle2D.Double bounds = null;

    private MutableSingleSelection<Row> probing;
    private MutableSelection<Row> selection;
    private MutableFilter<Row> filter;
    private MutableSingleSelection<Column> colorColumn;
    private MutableSingleSelection<Column> imageColumn;
    private MutableSingleSelection<Column> labelColumn;
    private Map<Column, MBoundedRangeModel> colorRangeModels;
    private Map<Column, ColorMap> columnColormaps;
    private final MutableSingleSelection<ColormapModel> colormap = new SimpleSingleSelection<>();

    protected final List<GeoListener> listeners;

    public ThemeMapGeoModel(ThemeMapModel themeMapModel) {
        this.themeMapModel = themeMapModel;
        this.tableModel = new DataFrameTableModel(themeMapModel.getDataFrame());
        this.tableStatistics = new TableStatistics(tableModel);

        probing = new SimpleSingleSelection<>();
        selection = new SimpleSelection<>();
        filter = new SimpleFilter<>();
        colorColumn = new SimpleSingleSelection<>();
        imageColumn = new SimpleSingleSelection<>();
        labelColumn = new SimpleSingleSelection<>();
        columnColormaps = new HashMap<>();
        colorRangeModels = new HashMap<>();

        colormap.setSelected(new BtyColormapModel());
        listeners = new ArrayList<>();

        // Must come after themeMapModel and tableModel are set, since getRowCount and getGeometry
        // read them.
        updateBounds();
    }

    public void setGeometryColumn(int geometryColumn) {
    }

    protected void updateBounds() {
        // Reset first so the first usable envelope creates a fresh rectangle instead of growing
        // the old bounds.
        bounds = null;

        for (int r = 0; r < getRowCount(); r++) {
            Geometry g = getGeometry(r);
            if (g != null) {
                try {
                    Envelope e = g.getEnvelopeInternal();
                    if (!e.isNull()) {
                        // Rectangle2D.add grows the rectangle to include each corner. For example,
                        // after envelopes (0,0)-(2,1) and (1,-1)-(3,0), bounds spans x from 0 to 3
                        // and y from -1 to 1.
                        if (bounds != null) {
                            bounds.add(e.getMinX(), e.getMinY());
                            bounds.add(e.getMaxX(), e.getMaxY());
                        } else {
                            // Rectangle2D takes an origin plus a width and height, which the
                            // envelope gives directly.
                            bounds = new Rectangle2D.Double(e.getMinX(), e.getMinY(), e.getWidth(), e.getHeight());
                        }
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException while reading an envelope is reported with the
                    // offending geometry on standard error. That row is skipped, and the bounds
                    // from the other rows are kept.
                    System.err.println(g);
                    e.printStackTrace();
                }
            }
        }
    }

    /*
        Return the geometry of the row as provided by the geo-referencing service
     */
    public Geometry getGeometry(int row) {
        // Callers in this class treat a null result as a row without geometry.
        return themeMapModel.getGeoReferencingService().getGeometry(row);
    }

    public Image getImage(int row) {
        // Reads the cell of the currently selected image column. An image column must therefore be
        // selected, and its cells must hold Image values, or the cast fails.
        return (Image) tableModel.getValueAt(row, imageColumn.getSelected().getColumn());
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    public Rectangle2D.Double getBounds() {
        return bounds;
    }

    public Row getRow(int row) {
        return RowFactory.createRow(tableModel, row);
    }

    public Column findColumn(String name) {
        // Matches names ignoring case and returns the first match, or null when no column matches.
        for (int c = 0; c < tableModel.getColumnCount(); c++) {
            String n = tableModel.getColumnName(c);
            if (n.equalsIgnoreCase(name)) {
                return getColumn(c);
            }
        }

        return null;
    }

    public Column getColumn(int column) {
        // Builds a new Column on each call. The colormap and range maps key on Column, so their
        // lookups depend on Column's own equality.
        return new Column(tableModel, column);
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    public MutableSingleSelection<Column> getColorColumn() {
        return colorColumn;
    }

    public MutableSingleSelection<Column> getImageColumn() {
        return imageColumn;
    }

    public MutableSingleSelection<Column> getLabelColumn() {
        return labelColumn;
    }

    public ColorMap getColormap(Column column) {
        // Returns null both for a column never given a colormap and for one mapped to null.
        if (columnColormaps.containsKey(column)) {
            return columnColormaps.get(column);
        }

        return null;
    }

    public void setColormap(Column column, ColorMap colormap) {
        columnColormaps.put(column, colormap);
    }

    public MBoundedRangeModel getColorRangeModel(Column column) {
        // A range is created once per column and then reused, so changes made to the returned
        // model persist across calls.
        if (colorRangeModels.containsKey(column)) {
            return colorRangeModels.get(column);
        } else {
            // Example: a column whose values span 2 to 10 gives a model built from 2, 8, 2 and 10,
            // covering the full data range.
            Number minNumber = tableStatistics.getValue(column, TableStatistics.MIN);
            Number maxNumber = tableStatistics.getValue(column, TableStatistics.MAX);
            // Without both statistics nothing is cached, so the next call tries again and again
            // returns null.
            if (minNumber != null && maxNumber != null) {
                double min = minNumber.doubleValue();
                double max = maxNumber.doubleValue();
                MBoundedRangeModel rangeModel = new SimpleBoundedRangeModel(min, max - min, min, max);
                colorRangeModels.put(column, rangeModel);
                return rangeModel;
            }
        }

        return null;
    }

    public MutableSingleSelection<ColormapModel> getColormap() {
        return colormap;
    }

    public MutableSingleSelection<Row> getProbing() {
        return probing;
    }

    public MutableSelection<Row> getSelection() {
        return selection;
    }

    public MutableFilter<Row> getFilter() {
        return filter;
    }

    @Override
    public void apply(int column, CoordinateFilter coordinateFilter) {
        // Every cell in the given column must hold a non-null Geometry, which is changed in place.
        for (int row = 0; row < getRowCount(); row++) {
            Geometry geometry = (Geometry) tableModel.getValueAt(row, column);
            geometry.apply(coordinateFilter);
            // geometryChanged clears JTS's cached envelope; without it, updateBounds would still
            // read the extent from before the filter.
            geometry.geometryChanged();
        }
        updateBounds();
    }

    @Override
    public void apply(CoordinateFilter coordinateFilter) {
        for (int row = 0; row < getRowCount(); row++) {
            // The filter changes the geometry returned by the service in place. Rows the service
            // has no geometry for are left out.
            Geometry geometry = getGeometry(row);
            if (geometry == null) {
                continue;
            }
            System.err.println("Old: " + geometry);
            geometry.apply(coordinateFilter);
            System.err.println("New: " + geometry);
            geometry.geometryChanged();
        }
        // Recomputed so the cached bounds follow the filtered geometries.
        updateBounds();
    }

    public void addListener(GeoListener listener) {
        // Listeners are kept in the order added. A listener added twice appears twice, and remove
        // drops one copy.
        listeners.add(listener);
    }

    public void removeListener(GeoListener listener) {
        listeners.remove(listener);
    }

}
