package com.daltevex.data.table;

import javax.swing.table.TableModel;

/**
 * Makes row handles for table models.
 */
public class RowFactory {

    private RowFactory() {
    }

    public static Row createRow(TableModel tableModel, int row) {
        return new Row(tableModel, row);
    }
}
