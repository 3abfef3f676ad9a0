/*
 * Lets the user map table columns to a point's X, Y, label text and style, then builds map
 * features from every row. The constructor fills four column choosers from the table's headers,
 * preselects them by common header names, and sets a coordinate-system chooser from the map's. On
 * OK, a new FeatureLayer is added to the map with an attribute source named by the headers, and
 * each row becomes a symbol feature plus a text feature at the same point, both carrying the row's
 * values. Rows are processed in order until the first one that fails.
 */
package com.jhlabs.map;

import com.jhlabs.app.AppDialog;
import com.jhlabs.app.Application;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.table.TableModel;

public class MakeFeaturesDialog extends AppDialog implements ActionListener
{
    private Application application;
    private TableModel tableModel;
    private CSComboBox csCombo;
    private JComboBox xCombo,
                      yCombo,
                      textCombo,
                      styleCombo;
    private JButton okButton,
                    cancelButton;
    private Map map;

    public MakeFeaturesDialog(Application application, Map map, TableModel tableModel)
    {
        super( application.getFrame(), "Make Features", true );
        this.application = application;
        this.map = map;
        
        this.tableModel = tableModel;
        
        // Combo box items are listed in column order, so a selected index is also the column
        // number used when reading rows.
        int count = tableModel.getColumnCount();
        String[] columns = new String[count];
        for ( int i = 0; i < count; i++ )
            columns[i] = tableModel.getColumnName( i );
            
        dialog.getContentPane().setLayout( new BorderLayout() );
        JPanel panel;
        dialog.getContentPane().add( panel = new JPanel(), BorderLayout.NORTH );
        panel.setBorder( BorderFactory.createEmptyBorder( 4,4,4,4 ) );
        SuperGridLayout sgl;
        panel.setLayout( sgl = new SuperGridLayout( 1, 2 ) );
        // Column 1, holding the combo boxes, takes the spare width.
        sgl.setColWeight( 1, 1 );
        panel.add( new JLabel( "X:", JLabel.RIGHT ) );
        panel.add( xCombo = new JComboBox( columns ) );
        panel.add( new JLabel( "Y:", JLabel.RIGHT ) );
        panel.add( yCombo = new JComboBox( columns ) );
        panel.add( new JLabel( "Text:", JLabel.RIGHT ) );
        panel.add( textCombo = new JComboBox( columns ) );
        panel.add( new JLabel( "Style:", JLabel.RIGHT ) );
        panel.add( styleCombo = new JComboBox( columns ) );
        // Two separators fill both cells of one grid row, so the coordinate-system label starts
        // back in the label column.
        panel.add( new JSeparator() );
        panel.add( new JSeparator() );
        panel.add( new JLabel( "Coordinate System:", JLabel.RIGHT ) );
        panel.add( csCombo = new CSComboBox() );
        csCombo.setSelectedCoordinateSystem( map.getCoordinateSystem() );
        // Names match case-insensitively, and the else-if chain gives each column at most one
        // role. A later match overrides an earlier one: headers "lon", "X" leave the X chooser on
        // index 1. A chooser with no match keeps its first column.
        for ( int i = 0; i < count; i++ )
        {
            String s = columns[i];
            if ( s.equalsIgnoreCase( "X" ) || s.equalsIgnoreCase( "longitude" ) || s.equalsIgnoreCase( "long" ) || s.equalsIgnoreCase( "lon" ) || s.equalsIgnoreCase( "dlon" ) )
                xCombo.setSelectedIndex( i );
            else if ( s.equalsIgnoreCase( "Y" ) || s.equalsIgnoreCase( "latitude" ) || s.equalsIgnoreCase( "lat" ) || s.equalsIgnoreCase( "dlat" ) )
                yCombo.setSelectedIndex( i );
            else if ( s.equalsIgnoreCase( "text" ) || s.equalsIgnoreCase( "name" ) || s.equalsIgnoreCase( "description" ) || s.equalsIgnoreCase( "full_name" ) )
                textCombo.setSelectedIndex( i );
            else if ( s.equalsIgnoreCase( "style" ) || s.equalsIgnoreCase( "type" ) || s.equalsIgnoreCase( "fc" ) )
                styleCombo.setSelectedIndex( i );
        }
        
        dialog.getContentPane().add( panel = new JPanel(), BorderLayout.SOUTH );
        panel.add( okButton = new JButton( "OK" ) );
        panel.add( cancelButton = new JButton( "Cancel" ) );
        okButton.addActionListener( this );
        cancelButton.addActionListener( this );
        pack();
    }
    
    public void actionPerformed( ActionEvent e )
    {
        Object source = e.getSource();
        if ( source == okButton )
        {
            Layer layer = null;
            if ( layer == null )
            {
                // Each OK press adds a new layer to the map; features are never merged into an
                // earlier layer.
                layer = new FeatureLayer();
                map.addLayer( layer );
            }
            int count = tableModel.getColumnCount();
            String[] headers = new String[count];
            for ( int i = 0; i < count; i++ )
                headers[i] = tableModel.getColumnName( i );
            // The attribute columns are all the headers, in the same order and count as each row's
            // rowValues array.
            layer.setAttributeDataSource( new TabularADS( headers ) );
            CoordinateSystem coordinateSystem = csCombo.getSelectedCoordinateSystem();
            
            BasicFeature feature;
            int x = xCombo.getSelectedIndex();
            int y = yCombo.getSelectedIndex();
            int text = textCombo.getSelectedIndex();
            int style = styleCombo.getSelectedIndex();
            
            // A row whose Style cell names none of the map's styles takes the style named "new".
            FeatureStyle featureStyle = map.getStyle( "new" );
            for ( int row = 0; row < tableModel.getRowCount(); row++ )
            {
                try
                {
                    // With no system chosen, rectangular coordinates are used. Cells are parsed
                    // from their text, so a null cell throws in toString and is reported by the
                    // generic handler.
                    DPoint point = (coordinateSystem != null ? coordinateSystem : CoordinateSystem.RECTANGULAR).parse( tableModel.getValueAt( row, x ).toString(), tableModel.getValueAt( row, y ).toString() );
                    Object value = tableModel.getValueAt( row, text );
                    // String.valueOf turns a null Style cell into the text "null" before the
                    // lookup.
                    FeatureStyle rowStyle = map.getStyle( String.valueOf( tableModel.getValueAt( row, style ) ), false );
                    if ( rowStyle == null )
                        rowStyle = featureStyle;
                    feature = new SymbolFeature( point, rowStyle );
                    // A fresh array per row; both features of the row get this same array.
                    Object[] rowValues = new Object[count];
                    for ( int i = 0; i < count; i++ )
                        rowValues[i] = tableModel.getValueAt( row, i );
                    feature.setAttributes( rowValues );
                    layer.addFeature( feature );
                    // The label uses a separate DPoint built from point rather than the symbol's
                    // point object.
                    feature = new TextFeature( value.toString(), new DPoint( point ), rowStyle );
                    feature.setAttributes( rowValues );
                    layer.addFeature( feature );
                }
                catch ( NumberFormatException nfe )
                {
                    // Processing stops at the first bad row; features from earlier rows stay in
                    // the layer already on the map, and the dialog still closes.
                    JOptionPane.showMessageDialog( null, "A bad coordinate was found (" + nfe.getMessage() + ")", "Error", JOptionPane.ERROR_MESSAGE );
                    break;
                }
                catch ( Exception ee )
                {
                    ee.printStackTrace();
                    JOptionPane.showMessageDialog( null, "An unknown error occurred (" + ee + ")", "Error", JOptionPane.ERROR_MESSAGE );
                    break;
                }
            }
            setVisible( false );
        }
        else if ( source == cancelButton )
            setVisible( false );
    }
}
