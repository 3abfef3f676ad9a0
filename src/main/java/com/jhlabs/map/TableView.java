/*
 * Filters the features of the map's active layer with a BeanShell expression typed by the user and
 * lists the matches in a sortable table. doQuery captures the active layer, then a SwingWorker
 * evaluates the expression against each feature in construct() and shows the result or the error
 * in finished(). The Stop button and the worker share the stopped flag, which the worker reads
 * between features. Make Features hands the table's current model to MakeFeaturesDialog.
 */
package com.jhlabs.map;

import bsh.Interpreter;

import com.jhlabs.app.AppDialog;
import com.jhlabs.app.Application;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.jdbc.TableSorter;
import com.jhlabs.swing.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

/**
 * Dialog that lists the features of the map's active layer in a table and can turn them into new
 * features.
 */
public class TableView extends AppDialog implements ActionListener
{
    private Application application;
    private Map map;
    private TableSorter sorter;
    private JTable tableView;
    private JScrollPane scrollpane;
    private JTextField queryText;
    private JButton queryButton, stopButton;
    private JButton closeButton;
    private JButton makeButton;
    /**
     * The Stop button sets this flag and the worker thread reads it, so volatile makes the write
     * visible to the loop. A stop sets no error, so the matches found before it are still shown.
     */
    private volatile boolean stopped = false;

    public TableView( Application application, Map map )
    {
        // The table starts out empty, with the sorter wrapping a null model.
        this( application, map, null );
    }
    
    public TableView( Application application, Map map, TableModel tableModel )
    {
        super( application.getFrame(), "Table View", true );
        this.application = application;
        this.map = map;
        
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
        // The sorter sits in front of the model passed in, which may be null.
        sorter = new TableSorter();
        sorter.setModel( tableModel );
        tableView = new JTable( sorter );
        // The header listener is attached once here. setTableModel keeps the same sorter, so
        // header clicks keep working across queries.
        sorter.addMouseListenerToHeaderInTable( tableView );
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
     * Only the sorter's inner model is replaced. The sorter and its header listener stay, so
     * sorting by header clicks keeps working.
     */
    protected void setTableModel( TableModel model )
    {
        sorter.setModel( model );
        tableView.setModel( sorter );
        tableView.revalidate();
    }
    
    private void doQuery()
    {
        doQuery( queryText.getText() );
    }
    
    private void doQuery( final String text )
    {
        // The buttons and cursor are reset in finished(), so the dialog recovers when the query
        // fails or is stopped.
        queryButton.setEnabled( false );
        stopButton.setEnabled( true );
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        stopped = false;
        
        // The active layer is read once, before the worker starts. The query runs on the layer
        // that was active when Query was pressed, even if the active layer changes while it runs.
        final Layer layer = map.getActiveLayer();
        new SwingWorker() {
            private Vector matches = new Vector();
            private Exception error;

            public Object construct() {
                try
                {
                    // Thrown so that this case is reported through the same error dialog as any
                    // other failure.
                    if ( layer == null )
                        throw new Exception( "There's no active layer to query" );
                    // For example, the text population > 1000 becomes the script return population
                    // > 1000;.
                    String query = "return " + text + ";";
                
                    // The query is evaluated for each feature with its attributes bound by name,
                    // and the features for which it returns true are listed.
                    AttributeDataSource ads = layer.getAttributeDataSource();
                    // If the layer has no attribute data source, no names are bound, so the
                    // expression cannot read any attributes.
                    Object[] names = ads != null ? ads.getAttributeDefns() : new Object[0];
                    // One interpreter serves every feature. Each feature rebinds the same names,
                    // overwriting the values left by the feature before it.
                    Interpreter interpreter = new Interpreter();
                    Enumeration e = layer.getFeatures();
                    while ( !stopped && e.hasMoreElements() )
                    {
                        Feature feature = (Feature)e.nextElement();
                        for ( int i = 0; i < names.length; i++ )
                            interpreter.set( names[i].toString(), ads.getAttribute( feature, names[i].toString() ) );
                        // Only a result equal to Boolean.TRUE selects the feature. A number, a
                        // string or null drops it silently instead of raising an error.
                        if ( Boolean.TRUE.equals( interpreter.eval( query ) ) )
                            matches.addElement( feature );
                    }
                }
                catch ( Exception e )
                {
                    // An exception from any feature discards every match collected so far.
                    // finished() then shows only the message, and the table keeps its previous
                    // model.
                    error = e;
                }
                return null;
            }

            public void finished() {
                setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
                queryButton.setEnabled( true );
                stopButton.setEnabled( false );
                // The model lists the matching features in the order the layer enumerates them.
                if ( error == null )
                    setTableModel( new FeatureTableModel( layer, matches ) );
                else
                    JOptionPane.showMessageDialog( null, "Error evaluating your query (" + error + ")", "Error", JOptionPane.ERROR_MESSAGE );
            }
        }.start();
    }
    
    private void doMake()
    {
        application.busyCursor( true );
        // The sorter is passed rather than the inner model, so features are made in the row order
        // the table currently displays.
        MakeFeaturesDialog dialog = new MakeFeaturesDialog( application, map, tableView.getModel() );
        application.showInternalDialog( dialog );
        application.busyCursor( false );
    }
    
    public void actionPerformed( ActionEvent e )
    {
        // Pressing Enter in the query field runs the query just as the Query button does. Stop
        // only sets the flag, so the loop ends after the feature it is evaluating.
        Object source = e.getSource();
        if ( source == closeButton )
            setVisible( false );
        else if ( source == queryButton || source == queryText )
            doQuery();
        else if ( source == stopButton )
            stopped = true;
        else if ( source == makeButton )
            doMake();
    }
}
