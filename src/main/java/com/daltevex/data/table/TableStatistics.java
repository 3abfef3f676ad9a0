package com.daltevex.data.table;

import com.daltevex.utils.TypeUtils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * Per-column statistics of a table model, computed on first request; dates count as epoch milliseconds.
 */
public class TableStatistics {

    public static final String MIN = "min";
    public static final String MAX = "max";

    private final TableModel tableModel;
    private final Map<Integer, Map<String, Number>> values = new HashMap<>();

    public TableStatistics(TableModel tableModel) {
        this.tableModel = tableModel;
    }

    /**
     * The statistic named by key (MIN or MAX) of the column, or null when the column holds no number or date.
     */
    public Number getValue(Column column, String key) {
        Map<String, Number> stats = values.get(column.getColumn());
        if (stats == null) {
            stats = new HashMap<>();
            for (int r = 0; r < tableModel.getRowCount(); r++) {
                Object value = tableModel.getValueAt(r, column.getColumn());
                Number n = TypeUtils.toNumber(value);
                if (n != null) {
                    if (!stats.containsKey(MIN) || n.doubleValue() < stats.get(MIN).doubleValue()) {
                        stats.put(MIN, n);
                    }
                    if (!stats.containsKey(MAX) || n.doubleValue() > stats.get(MAX).doubleValue()) {
                        stats.put(MAX, n);
                    }
                }
            }
            values.put(column.getColumn(), stats);
        }
        return stats.get(key);
    }
}
