/*
 * Edits a path feature in a dialog: below the inherited feature fields it shows a Closed checkbox
 * and a read-only count of the path's points. setObject fills both controls from the feature, and
 * applyChanges writes only the closed flag back.
 */
package com.jhlabs.map;

import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.geom.Geometry;
import com.jhlabs.map.geom.Path;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class PathFeatureCustomizer extends FeatureCustomizer {
	private JCheckBox closedCheck;
	private JLabel pointsLabel;
	
	public PathFeatureCustomizer( Unit units )
	{
	    super( );
		
		add( closedCheck = new JCheckBox( "Closed" ), ParagraphLayout.NEW_LINE );
		add( pointsLabel = new JLabel( " " ), ParagraphLayout.NEW_LINE );
	}

	public void setObject( Object object )
	{
		PathFeature feature = (PathFeature)object;
        super.setObject( feature );
        
		closedCheck.setSelected( feature.isClosed() );
		Geometry geometry = feature.getGeometry();
		// Other geometries get a blank label, and the checkbox shows closed because isClosed
		// reports true for them.
		if ( geometry instanceof Path ) {
			pointsLabel.setText( ((Path)geometry).npoints + " points" );
		}
		else {
			pointsLabel.setText( " " );
		}
    }
    
	public void applyChanges()
	{
		super.applyChanges();
		((PathFeature)feature).setClosed( closedCheck.isSelected() );
    }
    
    public String getTitle()
    {
    	return "Path/Polygon";
    }
}
