package com.daltevex.data.table;

import javax.swing.table.TableModel;

/**
 * A handle for one column of a table model; two handles on the same table and index are equal.
 */
public class Column {

    private final TableModel tableModel;
    private final int column;

    public Column(TableModel tableModel, int column) {
        this.tableModel = tableModel;
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    public String getName() {
        return tableModel.getColumnName(column);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Column && ((Column) o).tableModel == tableModel && ((Column) o).column == column;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(tableModel) * 31 + column;
    }
}
