/*
 * Describes what a theme map needs from its data: a data frame whose rows are drawn, selections
 * choosing the columns that drive size, height and colour, per-column bounds and colour maps, and
 * the geo-referencing service and projection used to place rows. Probing, selection and filter are
 * shared row state. Listeners are told of changes so views can rebuild their shapes.
 */
package com.daltevex.application.cartoplot.view;

import com.daltevex.application.cartoplot.projection.Projection;
import com.daltevex.cartoplot.georeferencing.GeoReferencingService;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.common.selection.MutableSelection;
import com.daltevex.common.selection.MutableSingleSelection;
import com.daltevex.filter.Filter;
import com.daltevex.format.CPFormat;
import com.daltevex.molap.dataframe.DataFrame;

import java.awt.Color;

/**
 * This interface provides a data model for theme maps.
 */
public interface ThemeMapModel<Row, Column> {
    public DataFrame<Row, Column, ?> getDataFrame();

    public String getName();

    public void setFlat(boolean flat);

    public boolean isFlat();

    public MutableSingleSelection<Column> getSizeSelection();

    /**
     * ThemeMapLayer skips a point row when this returns NaN.
     */
    double getNormalizedSize(Row rowIndex);

    public MutableSingleSelection<Column> getHeightSelection();

    double getMinimumSize(Column column);

    double getMaximumSize(Column column);

    void setMinimumSize(Column column, double min);

    void setMaximumSize(Column column, double max);

    double getMinimumElevation(Column column);

    double getMaximumElevation(Column column);

    void setMinimumElevation(Column column, double min);

    void setMaximumElevation(Column column, double max);

    /**
     * NaN also makes ThemeMapLayer skip a point row.
     */
    double getNormalizedHeight(Row rowIndex);

    /**
     * May return null when no colour map is set for the colour column.
     */
    Color getColor(Row rowIndex);

    public MutableSingleSelection<Column> getColorSelection();

    MutableColorMap getCategoricalColorMap(Column column);

    MutableColorMap getCustomColorMap(Column column);

    MutableColorMap getPredefinedColorMap(Column column);

    CPFormat getFormat(Column column);

    Number getNumericMin(Column column);

    Number getNumericMax(Column column);

    MutableColorMap getCurrentColorMap(Column column);

    /**
     * Passing null removes the current map for the column.
     */
    void setCurrentColorMap(Column column, MutableColorMap colorMap);

    Class getType(Column column);

    /**
     * ThemeMapLayer asks this service for each row's geometry by row index.
     */
    GeoReferencingService getGeoReferencingService();

    void setGeoReferencingService(GeoReferencingService geoReferencingService);

    Projection getProjection();

    void setProjection(Projection projection);

    public MutableSingleSelection<Row> getProbing();

    public MutableSelection<Row> getSelection();

    Filter<Row> getFilter();

    /**
     * ThemeMapLayer registers one listener here and clears its shape cache on each event.
     */
    public void addThemeMapListener(ThemeMapListener listener);

    public void removeThemeMapListener(ThemeMapListener listener);
}
