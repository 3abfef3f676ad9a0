package com.jhlabs.map;

import javax.swing.table.AbstractTableModel;

/**
 * A read-only two-column table of the attribute names and values of one feature.
 */
public class AttrTableModel extends AbstractTableModel {

	private Object[] names;
	private Object[] values;

	public AttrTableModel(Object[] names, Object[] values) {
		this.names = names != null ? names : new Object[0];
		this.values = values;
	}

	public int getRowCount() {
		return names.length;
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int column) {
		return column == 0 ? "Attribute" : "Value";
	}

	/**
	 * A feature with fewer values than names shows empty values.
	 */
	public Object getValueAt(int row, int column) {
		if (column == 0)
			return names[row];
		return values != null && row < values.length ? values[row] : null;
	}
}
