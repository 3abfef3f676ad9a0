/*
 * Lets the user search a chosen gazetteer from a non-modal dialog and then either zoom the map to
 * a found place or mark it on the map. The action builds its list of gazetteers once, in a fixed
 * order, and each run of the action creates a new dialog that reads that list. In the dialog,
 * Search, or Enter in the text field, asks the selected gazetteer for up to a chosen number of
 * matches and lists them. Selecting a row enables Show, which zooms the map view, and Add to Map,
 * which places a symbol and a label in a feature layer and then zooms.
 */
package com.jhlabs.map.gaz;

import com.jhlabs.app.AppDialog;
import com.jhlabs.app.Application;
import com.jhlabs.awt.DoubleClickAdapter;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapAction;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapDocument;
import com.jhlabs.map.MapView;
import com.jhlabs.map.SymbolFeature;
import com.jhlabs.map.TextFeature;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Action which opens a dialog for searching the gazetteers.
 */
public class GazetteerAction extends MapAction {

    /**
     * Dialog for searching a gazetteer and showing or adding the places found
     * on the current map.
     */
    static class GazetteerDialog extends AppDialog
            implements ActionListener, ListSelectionListener {
        /**
         * Gives the dialog its list of gazetteers and the map view that doZoom and doAdd work on;
         * doQuery instead asks the application for its current map view.
         */
        final private GazetteerAction action;
        private MapApplication application;
        private JList entryList;
        private JScrollPane entryScrollPane;
        private JTextField textField;
        private JButton queryButton, loadButton, addButton, closeButton;
        private JComboBox maxHitsCB, gazCB, regionsCB;

        /**
         * The third argument to the superclass makes the dialog non-modal. The controls sit in
         * three bands: a form at the top, the result list in the middle and the buttons at the
         * bottom.
         */
        public GazetteerDialog( GazetteerAction action, MapApplication application ) {
            super( application.getFrame(), "Gazetteer", false );
            this.action = action;
            this.application = application;

            JPanel area;

            getContentPane().setLayout( new BorderLayout() );

            getContentPane().add( area = new JPanel(), BorderLayout.NORTH );
            area.setLayout( new ParagraphLayout() );

            area.add( new JLabel( "Gazetteer:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
            // Each gazetteer is shown by its toString, for example "World Gazetteer", and the
            // first one in the action's list starts out selected.
            gazCB = new JComboBox( action.gazetteers );
            area.add( gazCB );

            area.add( new JLabel( "Region:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
            regionsCB = new JComboBox();
            area.add( regionsCB );

            area.add( new JLabel( "Search for:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
            textField = new JTextField( 40 );
            area.add( textField );

            area.add( new JLabel( "Limit number found to:", JLabel.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
            maxHitsCB = new JComboBox();
            // These are the only items added, so doQuery normally reads one of these Integers as
            // the hit limit.
            maxHitsCB.addItem( new Integer( 10 ) );
            maxHitsCB.addItem( new Integer( 20 ) );
            maxHitsCB.addItem( new Integer( 50 ) );
            maxHitsCB.addItem( new Integer( 100 ) );
            maxHitsCB.addItem( new Integer( 200 ) );
            maxHitsCB.addItem( new Integer( 500 ) );
            maxHitsCB.addItem( new Integer( 1000 ) );
            area.add( maxHitsCB );

            getContentPane().add( area = new JPanel(), BorderLayout.CENTER );
            area.setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
            area.setLayout( new GridLayout() );

            entryList = new JList();
            entryList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            // The listener is attached to the selection model, not the list, so valueChanged
            // compares the event source against this model.
            entryList.getSelectionModel().addListSelectionListener( this );
            entryScrollPane = new JScrollPane( entryList );
            // actionPerformed sends events whose source is entryList to doZoom, the same as the
            // Show button.
            new DoubleClickAdapter( this, entryList );
            area.add( entryScrollPane );

            getContentPane().add( area = new JPanel(), BorderLayout.SOUTH );
            area.add( queryButton = new JButton( "Search" ) );
            area.add( loadButton = new JButton( "Show" ) );
            area.add( addButton = new JButton( "Add to Map" ) );
            area.add( closeButton = new JButton( "Close" ) );
            // Both buttons stay disabled until itemSelected sees a selected entry.
            loadButton.setEnabled( false );
            addButton.setEnabled( false );

            gazCB.addActionListener( this );
            textField.addActionListener( this );
            queryButton.addActionListener( this );
            loadButton.addActionListener( this );
            addButton.addActionListener( this );
            closeButton.addActionListener( this );

            // Fills the region box for the first gazetteer, because gazCB's listener only fires on
            // later changes; this needs at least one gazetteer in the action's list.
            gazetteerSelected();
            setDefaultButton( queryButton );
            selectTextField( textField );
            pack();
        }

        /**
         * Falls back to 100 hits if the limit box holds no Integer. An exception from the
         * gazetteer is reported and counts as no results. For example, "lon" with a limit of 10
         * lists at most 10 entries whose names start with "lon", ignoring case.
         */
        private void doQuery() {
            Gazetteer gaz = (Gazetteer) gazCB.getSelectedItem();
            int maxHits = 100;
            Object o = maxHitsCB.getSelectedItem();
            if ( o instanceof Integer )
                maxHits = ((Integer) o).intValue();

            // Search exceptions are caught below, so the cursor is always restored at the end of
            // this method.
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
            MapView view = application.getCurrentMapView();
            MapDocument document = view.getMapDocument();
            Map map = document.getMap();

            String query = textField.getText();
            Vector entries = null;

            try {
                entries = gaz.search( query, maxHits );
            } catch ( Exception e ) {
                String message = "Can't search the gazetteer: " + e.getMessage();
                Application.reportException( message, "Gazetteer", e );
            }

            // When nothing is found the list keeps its previous results and the dialog only beeps.
            if ( entries == null || entries.size() == 0 ) {
                entryList.getToolkit().beep();
            } else {
                entryList.setListData( entries );
                entryList.revalidate();
                // Selecting row 0 fires valueChanged, which enables Show and Add to Map right
                // away.
                entryList.addSelectionInterval( 0, 0 );
            }
            setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        }

        /**
         * Centres the action's map view on the selected entry's x and y.
         */
        private void doZoom() {
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

            GazetteerEntry entry = (GazetteerEntry) entryList.getSelectedValue();
            MapView view = action.getMapView();
            view.zoomTo( entry.x, entry.y, true );

            setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        }

        /**
         * Adds a point symbol and a text label for the selected entry at the same point, then
         * zooms to it as doZoom does.
         */
        private void doAdd() {
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

            GazetteerEntry entry = (GazetteerEntry) entryList.getSelectedValue();
            MapView view = action.getMapView();
            Map map = view.getMap();

            // Find an Gazetteer layer to add the entry.

            Layer layer = map.getActiveLayer();
            // The active layer is reused only if it is an unlocked FeatureLayer that is not
            // online; in any other case a new layer named "Gazetteer" is added to the map to hold
            // the features.
            if ( layer == null || !(layer instanceof FeatureLayer) || layer.isLocked() || layer.isOnline() ) {
                layer = new FeatureLayer( "Gazetteer" );
                map.addLayer( layer );
            }

            DPoint pt = new DPoint( entry.x, entry.y );
            SymbolFeature s = new SymbolFeature( pt, null );
            // The label text is the entry's toString, placed at the same point as the symbol.
            TextFeature tf = new TextFeature( entry.toString(), pt, null );

            layer.addFeature( s );
            layer.addFeature( tf );

            view.zoomTo( entry.x, entry.y, true );

            setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        }

        /**
         * Keeps both buttons in step with the selection, so a cleared selection disables them
         * again.
         */
        private void itemSelected() {
            Object object = entryList.getSelectedValue();
            loadButton.setEnabled( object != null );
            addButton.setEnabled( object != null );
        }

        /**
         * Replaces the region box's model with a new one built from the newly selected gazetteer's
         * regions.
         */
        private void gazetteerSelected() {
            Gazetteer gaz = (Gazetteer) gazCB.getSelectedItem();
            Vector v = gaz.getRegions();
            regionsCB.setModel( new DefaultComboBoxModel( v ) );
        }

        /**
         * Close only hides the dialog. Search and Enter run a query, Show or an event from
         * entryList zooms, and a change of gazetteer refreshes the regions.
         */
        public void actionPerformed( ActionEvent event ) {
            Object source = event.getSource();
            if ( source == closeButton )
                setVisible( false );
            else if ( source == queryButton || source == textField )
                doQuery();
            else if ( source == loadButton || source == entryList )
                doZoom();
            else if ( source == addButton )
                doAdd();
            else if ( source == gazCB )
                gazetteerSelected();

        }

        public void valueChanged( ListSelectionEvent event ) {
            Object source = event.getSource();
            if ( source == entryList.getSelectionModel() )
                itemSelected();
        }
    }      // inner Dialog

    /**
     * The order of this list sets the order in the gazetteer box, and its first element is the
     * default choice.
     */
    public Vector gazetteers = new Vector();

    public GazetteerAction() {
        super( "gazetteer" );
        putValue( SHORT_DESCRIPTION, "Gazetteer" );
        putValue( LONG_DESCRIPTION, "Gazetteer" );

        gazetteers.addElement( new WorldGazetteer() );
        gazetteers.addElement( new TextGazetteer() );
        gazetteers.addElement( new NIMAGazetteer() );
    }

    /**
     * Each run builds a fresh dialog, so the search text and results from an earlier dialog are
     * not kept. The busy cursor covers both building and showing the dialog.
     */
    public void actionPerformed( ActionEvent e ) {
        MapApplication application = (MapApplication) getApplication();
        application.busyCursor( true );

        GazetteerDialog d = new GazetteerDialog( this, application );

        application.showInternalDialog( d );

        application.busyCursor( false );
    }
}
