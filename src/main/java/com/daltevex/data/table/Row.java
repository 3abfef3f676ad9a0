package com.daltevex.data.table;

import javax.swing.table.TableModel;

/**
 * A handle for one row of a table model; two handles on the same table and index are equal.
 */
public class Row {

    private final TableModel tableModel;
    private final int row;

    public Row(TableModel tableModel, int row) {
        this.tableModel = tableModel;
        this.row = row;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Row && ((Row) o).tableModel == tableModel && ((Row) o).row == row;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(tableModel) * 31 + row;
    }
}
