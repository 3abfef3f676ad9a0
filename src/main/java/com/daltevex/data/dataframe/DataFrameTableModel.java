/*
 * Copies the frame's row and column keys into lists once, so that Swing's integer indexes map to
 * keys; values and column classes are read from the frame on each call.
 */
package com.daltevex.data.dataframe;

import com.daltevex.molap.dataframe.DataFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A data frame seen as a Swing table: row i is the frame's i-th row key, column j its j-th column key.
 */
public class DataFrameTableModel<R, C> extends AbstractTableModel {

    private final DataFrame<R, C, ?> dataFrame;
    /**
     * Taken in the constructor, so the table's row and column counts stay as they were then.
     */
    private final List<R> rows = new ArrayList<>();
    private final List<C> columns = new ArrayList<>();

    public DataFrameTableModel(DataFrame<R, C, ?> dataFrame) {
        this.dataFrame = dataFrame;
        for (R row : dataFrame.rows()) {
            rows.add(row);
        }
        for (C column : dataFrame.columns()) {
            columns.add(column);
        }
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int column) {
        // String.valueOf gives "null" for a null key instead of throwing.
        return String.valueOf(columns.get(column));
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return dataFrame.getColumnClass(columns.get(column));
    }

    @Override
    public Object getValueAt(int row, int column) {
        // An index outside 0..count-1 throws IndexOutOfBoundsException from the key list.
        return dataFrame.getValueAt(rows.get(row), columns.get(column));
    }
}
