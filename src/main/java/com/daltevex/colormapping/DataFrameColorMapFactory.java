package com.daltevex.colormapping;

import com.daltevex.colormap.ColorMapFactory;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.molap.dataframe.DataFrame;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Makes colour maps that fit the values of a data-frame column.
 */
public class DataFrameColorMapFactory {

    private DataFrameColorMapFactory() {
    }

    /**
     * One colour per distinct non-null value of the column, in the order the values first appear.
     */
    public static <N, R, C> MutableColorMap<N> createQualitativeColorMap(ColorMapFactory<N> factory, DataFrame<R, C, ?> dataFrame, C column) {
        Set<Object> values = new LinkedHashSet<>();
        for (R row : dataFrame.rows()) {
            Object value = dataFrame.getValueAt(row, column);
            if (value != null) {
                values.add(value);
            }
        }
        return factory.createQualitativeColorMap(values);
    }
}
