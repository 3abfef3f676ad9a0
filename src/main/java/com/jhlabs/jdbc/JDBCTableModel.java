/*
 * Runs a SQL query and keeps its result in memory as a Swing table model. executeQuery reads the
 * column labels and every row into arrays, then tells listeners the whole structure changed; the
 * getters only read from those arrays. The one Statement lives as long as the model and is reused
 * by each query.
 */
package com.jhlabs.jdbc;

import java.sql.*;
import java.util.Vector;
import javax.swing.table.AbstractTableModel;

/**
 * A table model holding the rows of a query run on a JDBC connection. The statement is made when
 * the model is, so that another thread can cancel it while the query runs.
 */
public class JDBCTableModel extends AbstractTableModel {
    private Statement statement;
    private String[] columnNames = new String[0];
    private Vector rows = new Vector();

    public JDBCTableModel( Connection connection ) throws SQLException {
        // Made before any query, so getStatement can hand it out for cancelling a running query.
        statement = connection.createStatement();
    }

    public Statement getStatement() {
        return statement;
    }

    public void executeQuery( String sql ) throws SQLException {
        ResultSet resultSet = statement.executeQuery( sql );
        ResultSetMetaData meta = resultSet.getMetaData();
        int n = meta.getColumnCount();
        // JDBC columns are numbered from 1; the arrays here start at 0.
        columnNames = new String[n];
        for ( int i = 0; i < n; i++ )
            columnNames[i] = meta.getColumnLabel( i+1 );
        rows = new Vector();
        while ( resultSet.next() ) {
            Object[] row = new Object[n];
            for ( int i = 0; i < n; i++ )
                row[i] = resultSet.getObject( i+1 );
            rows.addElement( row );
        }
        resultSet.close();
        // A structure change makes a JTable rebuild its columns as well as its rows.
        fireTableStructureChanged();
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName( int column ) {
        return columnNames[column];
    }

    public Class getColumnClass( int column ) {
        // Uses the class of the first non-null value in the column; with no rows or only nulls,
        // Object.
        for ( int i = 0; i < rows.size(); i++ ) {
            Object value = ((Object[])rows.elementAt( i ))[column];
            if ( value != null )
                return value.getClass();
        }
        return Object.class;
    }

    public Object getValueAt( int row, int column ) {
        return ((Object[])rows.elementAt( row ))[column];
    }
}
