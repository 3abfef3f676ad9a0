/*
 * Holds the per-column display settings of a theme map over one data frame and turns row values
 * into normalized sizes, heights and colours. Three single selections choose the columns for size,
 * colour and height, and bounds, colour maps, geo-referencing service and projection are stored
 * per model or per column. Every setter compares with the current value and calls the inherited
 * fireThemeMapChanged only on a real change. Listeners on the three selections, on each current
 * colour map and on the geo-referencing service forward their events through the same call. Column
 * minima and maxima come from a DataFrameStatistics built once over the data frame.
 */
package com.daltevex.application.cartoplot.view;

import com.daltevex.application.cartoplot.projection.Projection;
import com.daltevex.cartoplot.georeferencing.GeoReferencingService;
import com.daltevex.cartoplot.georeferencing.GeoReferencingServiceListener;
import com.daltevex.application.cartoplot.CartoPlotGeoReferencingServiceFactory;
import com.daltevex.colormap.ColorMap;
import com.daltevex.colormap.ColorMapEvent;
import com.daltevex.colormap.ColorMapListener;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.colormap.swing.SwingColorMapFactory;
import com.daltevex.colormapping.DataFrameColorMapFactory;
import com.daltevex.common.selection.MutableSelection;
import com.daltevex.common.selection.MutableSingleSelection;
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.common.selection.SingleSelectionEvent;
import com.daltevex.common.selection.SingleSelectionListener;
import com.daltevex.filter.Filter;
import com.daltevex.format.CPFormat;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameStatistics;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultThemeMapModel<Row, Column> extends AbstractThemeMapModel<Row, Column> {

    private final String name;
    private final DataFrame<Row, Column, ?> dataFrame;
    /**
     * Probing, selection and filter come from the caller and are only stored and handed back, so
     * they can be shared with other views of the same rows.
     */
    private final MutableSingleSelection<Row> probing;
    private final MutableSelection<Row> selection;
    private final Filter<Row> filter;

    /**
     * Each selection holds at most one column; the getters below read it as the column that
     * currently drives that visual channel.
     */
    private MutableSingleSelection<Column> sizeSelection;
    private MutableSingleSelection<Column> colorSelection;
    private MutableSingleSelection<Column> heightSelection;

    /**
     * These maps hold only values set explicitly; the getters fall back to a fixed default for any
     * column missing here.
     */
    private Map<Column, Double> minimumSize = new HashMap<Column, Double>();
    private Map<Column, Double> maximumSize = new HashMap<Column, Double>();
    private Map<Column, Double> minimumElevations = new HashMap<Column, Double>();
    private Map<Column, Double> maximumElevations = new HashMap<Column, Double>();
    /**
     * Built once in the constructor, so minima and maxima reflect the data frame as it was then.
     */
    private DataFrameStatistics statistics;
    /**
     * Holds the colour map in use for each column; the model listens to each map stored here, so
     * edits to a map redraw the theme map.
     */
    private Map<Column, MutableColorMap> currentColorMaps = new HashMap<Column, MutableColorMap>();
    /**
     * The next three maps are lazy caches: a column's map is built on first request and that same
     * map is returned afterwards.
     */
    private Map<Column, MutableColorMap> categoricalColorMaps = new HashMap<Column, MutableColorMap>();
    private Map<Column, MutableColorMap> predefinedColorMaps = new HashMap<Column, MutableColorMap>();
    private Map<Column, MutableColorMap> customColorMaps = new HashMap<Column, MutableColorMap>();
    private boolean isFlat = true;
    private GeoReferencingService geoReferencingService;
    private Projection projection;

    public DefaultThemeMapModel(String name, DataFrame<Row, Column, ?> dataFrame,
                                MutableSingleSelection<Row> probing,
                                MutableSelection<Row> selection,
                                Filter<Row> filter) {
        this.name = name;
        this.dataFrame = dataFrame;
        this.probing = probing;
        this.selection = selection;
        this.filter = filter;

        // The listener fields further down are field initializers, which Java runs before this
        // constructor body, so the listener is already set when it is added here.
        sizeSelection = new SimpleSingleSelection<Column>();
        colorSelection = new SimpleSingleSelection<Column>();
        heightSelection = new SimpleSingleSelection<Column>();
        sizeSelection.addSingleSelectionListener(singleSelectionListener);
        colorSelection.addSingleSelectionListener(singleSelectionListener);
        heightSelection.addSingleSelectionListener(singleSelectionListener);

        // A column counts as numerical when its declared class is Number or a subclass, such as
        // Integer or Double.
        statistics = new DataFrameStatistics(dataFrame);
        List<Column> numericalColumns = new ArrayList<Column>();
        for (Column c : dataFrame.columns()) {
            if (Number.class.isAssignableFrom(dataFrame.getColumnClass(c))) {
                numericalColumns.add(c);
            }
        }
        // Color by the first numerical column by default
        if (numericalColumns.size() > 0) {
            // The colour map is set after the selection so that getColor finds a map for the
            // selected column straight away.
            getColorSelection().setSelected(numericalColumns.get(0));
            setCurrentColorMap(numericalColumns.get(0), getPredefinedColorMap(numericalColumns.get(0)));
        }

        // Passing through the setter subscribes this model to the factory's default service for
        // this data frame.
        setGeoReferencingService(CartoPlotGeoReferencingServiceFactory.getInstance(dataFrame).getDefault());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setFlat(boolean flat) {
        // Only a real change fires, so setting the same value twice causes a single redraw.
        if (isFlat != flat) {
            isFlat = flat;
            fireThemeMapChanged();
        }
    }

    @Override
    public boolean isFlat() {
        return isFlat;
    }

    @Override
    public MutableSingleSelection<Column> getSizeSelection() {
        return sizeSelection;
    }

    @Override
    public MutableSingleSelection<Column> getColorSelection() {
        return colorSelection;
    }

    @Override
    public MutableColorMap getCategoricalColorMap(Column column) {
        // Qualitative colour maps suit categorical columns; the map is built from the data frame
        // and the column by the colour mapping factory.
        if (!categoricalColorMaps.containsKey(column)) {
            categoricalColorMaps.put(column, DataFrameColorMapFactory.createQualitativeColorMap(SwingColorMapFactory.getInstance(), dataFrame, column));
        }
        return categoricalColorMaps.get(column);
    }

    @Override
    public MutableColorMap getCustomColorMap(Column column) {
        if (!customColorMaps.containsKey(column)) {
            // Min and max come from a fresh statistics object, not the shared field, and the map
            // is split into segments over that range.
            DataFrameStatistics stat = new DataFrameStatistics(dataFrame);
            customColorMaps.put(column, SwingColorMapFactory.getInstance().createAutoSegmentedColorMap(stat.getMinimum(column), stat.getMaximum(column)));
        }
        return customColorMaps.get(column);
    }

    @Override
    public MutableColorMap getPredefinedColorMap(Column column) {
        if (!predefinedColorMaps.containsKey(column)) {
            // Built the same way as the custom map but kept in its own cache, so the two per
            // column can be chosen or edited independently; the constructor uses this one as the
            // first current map.
            DataFrameStatistics stat = new DataFrameStatistics(dataFrame);
            predefinedColorMaps.put(column, SwingColorMapFactory.getInstance().createAutoSegmentedColorMap(stat.getMinimum(column), stat.getMaximum(column)));
        }
        return predefinedColorMaps.get(column);
    }

    @Override
    public CPFormat getFormat(Column column) {
        return null;
    }

    @Override
    public Number getNumericMin(Column column) {
        // Reads the statistics computed at construction.
        return statistics.getMinimum(column);
    }

    @Override
    public Number getNumericMax(Column column) {
        return statistics.getMaximum(column);
    }

    @Override
    public MutableColorMap getCurrentColorMap(Column column) {
        // Returns null for a column with no current map; getColor then returns null.
        return currentColorMaps.get(column);
    }

    @Override
    public void setCurrentColorMap(Column column, MutableColorMap colorMap) {
        // Maps are compared by identity, so passing the map already in use does nothing and fires
        // nothing.
        if (currentColorMaps.get(column) != colorMap) {
            if (currentColorMaps.containsKey(column)) {
                // The listener leaves the old map first so it no longer triggers redraws for this
                // model.
                currentColorMaps.get(column).removeColorMapListener(colorMapListener);
            }
            if (colorMap != null) {
                currentColorMaps.put(column, colorMap);
                colorMap.addColorMapListener(colorMapListener);

            } else {
                // Null removes the entry rather than storing null, so containsKey stays in step
                // with get.
                currentColorMaps.remove(column);
            }
            fireThemeMapChanged();
        }
    }

    @Override
    public Class getType(Column column) {
        return dataFrame.getColumnClass(column);
    }

    @Override
    public MutableSingleSelection<Column> getHeightSelection() {
        return heightSelection;
    }

    @Override
    public double getMinimumSize(Column column) {
        // Without an explicit value the fixed default below is returned.
        if (minimumSize.containsKey(column)) {
            return minimumSize.get(column);
        }
        return 500000;
    }

    @Override
    public double getMaximumSize(Column column) {
        if (maximumSize.containsKey(column)) {
            return maximumSize.get(column);
        }
        return 2000000;
    }

    @Override
    public void setMinimumSize(Column column, double min) {
        // Compares with the effective value, defaults included, so setting a column to its default
        // stores nothing and fires nothing.
        if (getMinimumSize(column) != min) {
            minimumSize.put(column, min);
            fireThemeMapChanged();
        }
    }

    @Override
    public void setMaximumSize(Column column, double max) {
        if (getMaximumSize(column) != max) {
            maximumSize.put(column, max);
            fireThemeMapChanged();
        }
    }

    @Override
    public double getMinimumElevation(Column column) {
        // Without an explicit value the fixed defaults below are returned, as for sizes.
        if (minimumElevations.containsKey(column)) {
            return minimumElevations.get(column);
        }
        return 10000;
    }

    @Override
    public double getMaximumElevation(Column column) {
        if (maximumElevations.containsKey(column)) {
            return maximumElevations.get(column);
        }
        return 200000;
    }

    @Override
    public void setMinimumElevation(Column column, double min) {
        if (getMinimumElevation(column) != min) {
            minimumElevations.put(column, min);
            fireThemeMapChanged();
        }
    }

    @Override
    public void setMaximumElevation(Column column, double max) {
        if (getMaximumElevation(column) != max) {
            maximumElevations.put(column, max);
            fireThemeMapChanged();
        }
    }

    @Override
    public GeoReferencingService getGeoReferencingService() {
        return geoReferencingService;
    }

    @Override
    public void setGeoReferencingService(GeoReferencingService geoReferencingService) {
        // The listener moves from the old service to the new one, so only the current service can
        // trigger redraws.
        if (this.geoReferencingService != geoReferencingService) {
            if (this.geoReferencingService != null) {
                this.geoReferencingService.removeGeoReferencingServiceListener(geoReferencingServiceListener);
            }
            this.geoReferencingService = geoReferencingService;
            this.geoReferencingService.addGeoReferencingServiceListener(geoReferencingServiceListener);
            fireThemeMapChanged();
        }
    }

    @Override
    public Projection getProjection() {
        return projection;
    }

    @Override
    public void setProjection(Projection projection) {
        // Compared by identity; the same projection object set again fires nothing.
        if (this.projection != projection) {
            this.projection = projection;
            fireThemeMapChanged();
        }
    }


    @Override
    public double getNormalizedSize(Row rowIndex) {
        // An inactive size selection returns 1, so every row gets the full size.
        if (getSizeSelection().isActive()) {
            Object value = dataFrame.getValueAt(rowIndex, getSizeSelection().getSelected());
            if ((value != null) && ((value instanceof Number) || (value instanceof Date))) {
                // Dates count as their time in milliseconds so they scale like numbers.
                double v = value instanceof Date ? ((Date) value).getTime() : ((Number) value).doubleValue();
                Column column = getSizeSelection().getSelected();
                // Example: min 0, max 100, value 25 gives sqrt(25) / sqrt(100) = 0.5; the minimum
                // maps to 0 and the maximum to 1.
                final double min = statistics.getMinimum(column).doubleValue();
                final double max = statistics.getMaximum(column).doubleValue();
                // Square root scaling so that the area grows with the value
                return Math.abs(Math.sqrt(v - min)) / Math.sqrt(max - min);
            } else {
                // NaN marks a row with no usable value; the layer skips such rows.
                return Double.NaN;
            }
        } else {
            return 1;
        }
    }

    @Override
    public double getNormalizedHeight(Row rowIndex) {
        boolean log = false;
        // An inactive height selection returns 0, in contrast to the size default of 1.
        if (getHeightSelection().isActive()) {
            Object value = dataFrame.getValueAt(rowIndex, getHeightSelection().getSelected());
            if (value != null) {
                if (value instanceof Number) {
                    double v = ((Number) value).doubleValue();
                    Column column = getHeightSelection().getSelected();
                    final double min = statistics.getMinimum(column).doubleValue();
                    final double max = statistics.getMaximum(column).doubleValue();
                    if (log) {
                        if (v > 0) {
                            return Math.log(v) / Math.log(max);
                        } else {
                            return 0;
                        }
                    } else {
                        // Heights scale by the column maximum alone, for example value 50 with
                        // maximum 200 gives 0.25.
                        return v / max;
                    }
                } else if (value instanceof Date) {
                    // Dates are scaled by their millisecond time over the column maximum.
                    double v = ((Date) value).getTime();
                    Column column = getHeightSelection().getSelected();
                    final double min = statistics.getMinimum(column).doubleValue();
                    final double max = statistics.getMaximum(column).doubleValue();
                    return v / max;
                } else {
                    // Neither number nor date: NaN marks the row as having no height.
                    return Double.NaN;
                }
            } else {
                return Double.NaN;
            }
        } else {
            return 0;
        }
    }

    @Override
    public Color getColor(Row rowIndex) {
        // The map is looked up for the colour column; with no column selected or no map for it,
        // the method returns null.
        ColorMap<Color> colorMap = getCurrentColorMap(getColorSelection().getSelected());
        if (colorMap != null) {
            Object value = dataFrame.getValueAt(rowIndex, getColorSelection().getSelected());
            // The raw cell value goes to the colour map, which chooses the colour; the native AWT
            // colour is returned.
            return colorMap.getColor(value).getNativeColor();
        }

        return null;
    }

    @Override
    public MutableSingleSelection<Row> getProbing() {
        return probing;
    }

    @Override
    public MutableSelection<Row> getSelection() {
        return selection;
    }

    @Override
    public Filter<Row> getFilter() {
        return filter;
    }

    @Override
    public DataFrame getDataFrame() {
        return dataFrame;
    }

    /**
     * Changes reported by the geo-referencing service become theme map change events.
     */
    private GeoReferencingServiceListener geoReferencingServiceListener = new GeoReferencingServiceListener() {
        @Override
        public void geoReferencingServiceChanged() {
            fireThemeMapChanged();
        }
    };

    /**
     * Attached by setCurrentColorMap to each current colour map; edits to a map fire a theme map
     * change.
     */
    private ColorMapListener colorMapListener = new ColorMapListener() {
        @Override
        public void colorMapChanged(ColorMapEvent colorMapEvent) {
            fireThemeMapChanged();
        }
    };

    /**
     * Shared by the size, colour and height selections; any change of column fires a theme map
     * change.
     */
    SingleSelectionListener<Column> singleSelectionListener = new SingleSelectionListener<Column>() {
        @Override
        public void selectionChanged(SingleSelectionEvent<Column> columnSingleSelectionEvent) {
            fireThemeMapChanged();
        }
    };
}
