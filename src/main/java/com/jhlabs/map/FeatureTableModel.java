/*
 * Holds a reference to the caller's Vector rather than a copy. Row count and cell values are
 * therefore read from it each time the table asks.
 */
package com.jhlabs.map;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

//
// Table model for text views of features. If the layer has an
// AttributeDataSource, its attributes are shown; otherwise the
// feature name and the x and y of its reference point.
//
class FeatureTableModel extends AbstractTableModel {

    /**
     * Replaced in the constructor when the layer has an attribute source.
     */
    private String[] headers = { "Feature", "X", "Y" };
    
    private Vector features;
    private AttributeDataSource ads;
    
    public FeatureTableModel( Layer layer, Vector features ) {
        this.features = features;
        ads = layer.getAttributeDataSource();
        
        if ( ads != null ) {
            // The column count then follows the number of attribute definitions.
            headers = (String[])ads.getAttributeDefns();
        }
    }
    
    public int getRowCount() {
        return features.size();
    }
    
    public int getColumnCount() {
        return headers.length;
    }
    
    public boolean isCellEditable( int row, int column ) {
        return column == 1;
    }
    
    public void setValueAt( Object value, int row, int column ) {
    }
    
    public Object getValueAt( int row, int column ) {
        Feature f = (Feature)features.elementAt( row );
        
        if ( ads != null ) {
            Object[] attrs = ads.getAttributes( f );
            
            // Attribute arrays shorter than the header list give null in the missing columns.
            if ( attrs != null && column < attrs.length )
                return attrs[ column ];
            else
                return null;
        }
        
        switch ( column ) {
        case 1:
            return new Double( f.getReferencePoint().getX() );
        case 2:
            return new Double( f.getReferencePoint().getY() );
        }
        // Column 0 and any column past 2 show the feature's text.
        return f.toString();
    }
    
    public String getColumnName( int column ) {
        return headers[ column ];
    }
}
