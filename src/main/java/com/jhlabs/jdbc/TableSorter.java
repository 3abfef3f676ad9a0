/*
 * Presents another table model's rows in sorted order without copying them. indexes maps each
 * shown row to a row of the wrapped model; reindex rebuilds it whenever the sort column or the
 * wrapped model changes, and the getters, isCellEditable and setValueAt all translate rows through
 * it. The sorter listens to the wrapped model, so changes there re-sort before being passed on,
 * and a header listener turns clicks into sortByColumn calls.
 */
package com.jhlabs.jdbc;

import java.awt.event.*;
import javax.swing.JTable;
import javax.swing.event.*;
import javax.swing.table.*;

/**
 * A table model that shows the rows of another model sorted by one column. A click on a column
 * header of the table sorts by that column; a second click on it reverses the order.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
    private TableModel model;
    /**
     * indexes[i] is the wrapped model's row shown at row i.
     */
    private int[] indexes = new int[0];
    /**
     * -1 means unsorted, which shows rows in the wrapped model's order.
     */
    private int sortColumn = -1;
    private boolean ascending = true;

    /**
     * Moves the listener from the old model to the new one and drops any sort, since its column
     * may not exist in the new model.
     */
    public void setModel( TableModel model ) {
        if ( this.model != null )
            this.model.removeTableModelListener( this );
        this.model = model;
        if ( model != null )
            model.addTableModelListener( this );
        sortColumn = -1;
        reindex();
        fireTableStructureChanged();
    }

    public void tableChanged( TableModelEvent e ) {
        // Any change rebuilds the whole order before listeners hear of it, so they never read a
        // stale mapping.
        reindex();
        fireTableChanged( e );
    }

    private void reindex() {
        int n = model == null ? 0 : model.getRowCount();
        Integer[] order = new Integer[n];
        for ( int i = 0; i < n; i++ )
            order[i] = new Integer( i );
        // Skips sorting when the remembered column is no longer in the model.
        if ( sortColumn >= 0 && sortColumn < model.getColumnCount() )
            java.util.Arrays.sort( order, (a, b) -> {
                int c = compare( model.getValueAt( a.intValue(), sortColumn ), model.getValueAt( b.intValue(), sortColumn ) );
                return ascending ? c : -c;
            } );
        indexes = new int[n];
        for ( int i = 0; i < n; i++ )
            indexes[i] = order[i].intValue();
    }

    /**
     * Nulls sort first; numbers compare by value even across types, so Integer 2 comes after
     * Double 1.5; other values of one Comparable class use compareTo, and everything else compares
     * as strings.
     */
    private static int compare( Object a, Object b ) {
        if ( a == null || b == null )
            return a == null ? (b == null ? 0 : -1) : 1;
        if ( a instanceof Number && b instanceof Number )
            return Double.compare( ((Number)a).doubleValue(), ((Number)b).doubleValue() );
        if ( a instanceof Comparable && a.getClass() == b.getClass() )
            return ((Comparable)a).compareTo( b );
        return a.toString().compareTo( b.toString() );
    }

    private void sortByColumn( int column, boolean ascending ) {
        this.sortColumn = column;
        this.ascending = ascending;
        reindex();
        fireTableDataChanged();
    }

    public void addMouseListenerToHeaderInTable( final JTable table ) {
        table.getTableHeader().addMouseListener( new MouseAdapter() {
            public void mouseClicked( MouseEvent e ) {
                int viewColumn = table.getColumnModel().getColumnIndexAtX( e.getX() );
                // The clicked view column is converted to the model's column, since the user may
                // have moved columns.
                int column = viewColumn < 0 ? -1 : table.convertColumnIndexToModel( viewColumn );
                if ( column >= 0 )
                    sortByColumn( column, column == sortColumn ? !ascending : true );
            }
        } );
    }

    public int getRowCount() {
        return indexes.length;
    }

    public int getColumnCount() {
        return model == null ? 0 : model.getColumnCount();
    }

    public String getColumnName( int column ) {
        return model.getColumnName( column );
    }

    public Class getColumnClass( int column ) {
        return model.getColumnClass( column );
    }

    public Object getValueAt( int row, int column ) {
        // The shown row is translated to the wrapped model's row before the lookup.
        return model.getValueAt( indexes[row], column );
    }

    public boolean isCellEditable( int row, int column ) {
        return model.isCellEditable( indexes[row], column );
    }

    public void setValueAt( Object value, int row, int column ) {
        model.setValueAt( value, indexes[row], column );
    }
}
