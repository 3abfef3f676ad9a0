/*
 * Opens a modal dialog where SQL is typed, run on a background worker and shown in a sortable
 * table, with Stop to cancel a running statement and Make Features to pass the shown table to
 * MakeFeaturesDialog. The JDBC connection is opened through a connect dialog on the first query
 * and reused for later queries in the same dialog. The worker thread sets statement while the
 * event thread may cancel it, and stopped tells the worker whether an SQLException came from that
 * cancel. Make Features works on whatever model the table holds at that moment.
 */
package com.jhlabs.map;

import com.jhlabs.app.AppDialog;
import com.jhlabs.app.Application;
import com.jhlabs.app.ApplicationAction;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.jdbc.JDBCConnectDialog;
import com.jhlabs.jdbc.JDBCTableModel;
import com.jhlabs.jdbc.TableSorter;
import com.jhlabs.swing.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class QueryDatabaseAction extends MapAction
{
    /**
     * One dialog holds one connection for its lifetime; each query builds a new table model on
     * that connection.
     */
    static class QueryDialog extends AppDialog implements ActionListener
    {
        /**
         * Kept only to reach the map that new features are added to.
         */
        private final QueryDatabaseAction action;
        private Application application;
        private JTable tableView;
        private JScrollPane scrollpane;
        JTextField queryText;
        JButton queryButton, stopButton;
        private JButton closeButton;
        private JButton makeButton;
        /**
         * Written by the worker in query and read, cancelled and cleared by doStop on the event
         * thread.
         */
        private Statement statement;
        /**
         * Set by Stop so the SQLException caused by cancelling is not shown as an error.
         */
        private boolean stopped = false;
        private Connection connection;
        
        public QueryDialog( QueryDatabaseAction action, Application application )
        {
            super( application.getFrame(), "Query Database", true );
            this.action = action;
            connection = null;
            this.application = application;
            dialog.getContentPane().setLayout( new BorderLayout() );
            JPanel panel;
            dialog.getContentPane().add( panel = new JPanel(), BorderLayout.NORTH );
            panel.setBorder( BorderFactory.createEmptyBorder( 4,4,4,4 ) );
            SuperGridLayout sgl;
            panel.setLayout( sgl = new SuperGridLayout( 1, 2 ) );
            sgl.setColWeight( 1, 1 );
            panel.add( new JLabel( "Query:" ) );
            panel.add( queryText = new JTextField( 40 ) );
            
            dialog.getContentPane().add( panel = new JPanel(), BorderLayout.CENTER );
            panel.setBorder( BorderFactory.createEmptyBorder( 4,4,4,4 ) );
            panel.setLayout( new BorderLayout() );
            tableView = new JTable();
            scrollpane = new JScrollPane( tableView );
            panel.add( scrollpane, BorderLayout.CENTER );
            
            dialog.getContentPane().add( panel = new JPanel(), BorderLayout.SOUTH );
            panel.add( queryButton = new JButton( "Query" ) );
            panel.add( stopButton = new JButton( "Stop" ) );
            stopButton.setEnabled( false );
            panel.add( makeButton = new JButton( "Make Features..." ) );
            panel.add( closeButton = new JButton( "Close" ) );
            queryText.addActionListener( this );
            queryButton.addActionListener( this );
            stopButton.addActionListener( this );
            makeButton.addActionListener( this );
            closeButton.addActionListener( this );

            pack();

            selectTextField( queryText );
        }

        /**
         * Runs on the worker thread. If the connect step yields no connection, nothing runs and
         * the next query shows the connect dialog again.
         */
        protected void query( String sql )
        {
            try
            {
                if ( connection == null )
                {
                    JDBCConnectDialog dialog = new JDBCConnectDialog();
                    // The settings map.database-url and map.database-driver replace the defaults.
                    connection = dialog.showConnectDialog( application.getFrame(), "sa", "<password>",
                        application.getProperty( "map.database-url", "jdbc:sybase:Tds:203.0.113.10:4029/orudb" ),
                        application.getProperty( "map.database-driver", "com.sybase.jdbc.SybDriver" ) );
                }
                if ( connection != null )
                {
                    JDBCTableModel model = new JDBCTableModel( connection );
                    // held so that Stop can cancel the running query
                    statement = model.getStatement();
                    model.executeQuery( sql );
                    // Replaces the previous result; the old model is dropped.
                    setTableModel( model );
                }
            }
            catch ( SQLException sqlException )
            {
                // A cancelled query still throws, which reaches here; only errors not caused by
                // Stop are shown.
                if ( !stopped )
                {
                    String message = "Database Error: " + sqlException.getMessage();
                    JOptionPane.showMessageDialog( application.getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE );
                }
            }
        }

        /**
         * The table's model becomes the sorter, not the JDBC model, so doMake hands the sorter
         * itself to MakeFeaturesDialog.
         */
        protected void setTableModel( JDBCTableModel model )
        {
            TableSorter sorter = new TableSorter();
            sorter.setModel( model );
            sorter.addMouseListenerToHeaderInTable( tableView );
            tableView.setModel( sorter );
            tableView.revalidate();
        }
    
        private void doQuery()
        {
            // Query is disabled while a worker runs so only one query is in flight; finished
            // re-enables it and turns Stop off again.
            queryButton.setEnabled( false );
            stopButton.setEnabled( true );
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
            // Cleared before each run so errors from a new query are reported even after an
            // earlier Stop.
            stopped = false;
            
            final SwingWorker worker = new SwingWorker() {
                public Object construct() {
                    // The field text is read when the worker runs, not when the button is pressed.
                    query( queryText.getText() );
                    return null;
                }

                public void finished() {
                    setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
                    queryButton.setEnabled( true );
                    stopButton.setEnabled( false );
                }
            };
            worker.start();
        }
        
        private void doStop()
        {
            // Before any statement exists, such as while the connect dialog is open, Stop does
            // nothing.
            if ( statement != null )
            {
                try
                {
                    // Set before cancel so that the worker's resulting SQLException is suppressed.
                    stopped = true;
                    statement.cancel();
                    statement.close();
                }
                catch ( SQLException ex )
                {
                    ex.printStackTrace();
                }
                // Cleared so a second Stop press does nothing.
                statement = null;
            }
        }
        
        private void doMake()
        {
            application.busyCursor( true );
            // Before any query the table has its initial empty model, so the dialog opens with no
            // columns to choose.
            MakeFeaturesDialog dialog = new MakeFeaturesDialog( application, action.getMap(), tableView.getModel() );
            application.showInternalDialog( dialog );
            application.busyCursor( false );
        }
        
        public void actionPerformed( ActionEvent e )
        {
            Object source = e.getSource();
            if ( source == closeButton )
                setVisible( false );
            else if ( source == queryButton || source == queryText )
                doQuery();
            else if ( source == stopButton )
                doStop();
            else if ( source == makeButton )
                doMake();
        }
    }
    
    public QueryDatabaseAction()
    {
        super( "queryDatabase" );
    }
            
    public void actionPerformed( ActionEvent e )
    {
        Application application = getApplication();
        application.busyCursor( true );
        // A new dialog each time, so each opening starts without a connection and asks for one on
        // its first query.
        QueryDialog dialog = new QueryDialog( this, application );
        application.showInternalDialog( dialog );
        application.busyCursor( false );
    }
}
