package com.daltevex.molap.dataframe;

import com.daltevex.utils.TypeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Minimum and maximum of each column of a data frame, taken once at construction; dates count as epoch milliseconds.
 */
public class DataFrameStatistics<R, C> {

    private final Map<C, Number> minimum = new HashMap<>();
    private final Map<C, Number> maximum = new HashMap<>();

    public DataFrameStatistics(DataFrame<R, C, ?> dataFrame) {
        for (C column : dataFrame.columns()) {
            for (R row : dataFrame.rows()) {
                Object value = dataFrame.getValueAt(row, column);
                Number n = TypeUtils.toNumber(value);
                if (n != null) {
                    if (!minimum.containsKey(column) || n.doubleValue() < minimum.get(column).doubleValue()) {
                        minimum.put(column, n);
                    }
                    if (!maximum.containsKey(column) || n.doubleValue() > maximum.get(column).doubleValue()) {
                        maximum.put(column, n);
                    }
                }
            }
        }
    }

    /**
     * Null when the column holds no number or date.
     */
    public Number getMinimum(C column) {
        return minimum.get(column);
    }

    public Number getMaximum(C column) {
        return maximum.get(column);
    }
}
