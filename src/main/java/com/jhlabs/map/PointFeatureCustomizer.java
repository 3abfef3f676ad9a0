/*
 * Edits a point feature's position and orientation in a dialog. setObject copies the feature's
 * reference point into two unit-aware fields and its orientation, in degrees, into an angle field.
 * applyChanges reads them back, replaces the geometry with a new point and sets the orientation.
 */
package com.jhlabs.map;

import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.geom.DPoint;

import java.text.ParseException;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class PointFeatureCustomizer extends FeatureCustomizer {
	private UnitTextField xField;
	private UnitTextField yField;
	private AngleTextField angleField;
	
	public PointFeatureCustomizer( Unit units )
	{
	    super( );
		
		add( new JLabel( "X:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
        add( xField = new UnitTextField( units ) );
		add( new JLabel( "Y:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
        add( yField = new UnitTextField( units ) );
		add( new JLabel( "Orientation:", SwingConstants.RIGHT ), ParagraphLayout.NEW_PARAGRAPH );
        add( angleField = new AngleTextField() );
    }
    
	public void setObject( Object object )
	{
		PointFeature feature = (PointFeature)object;
        super.setObject( feature );
        
		DPoint p = feature.getPoint();
		xField.setValue( p.x );
		yField.setValue( p.y );
		// The angle field works in degrees both ways, matching setOrientation in applyChanges.
		angleField.setValue( feature.getOrientation() );
    }
    
	public void applyChanges()
	{
		super.applyChanges();
		
		// All three fields are read before the feature changes. If any value fails to parse, the
		// toolkit beeps and neither the geometry nor the orientation is updated, though the
		// inherited changes were already applied.
		try {
            DPoint p = new DPoint( xField.getValue(), yField.getValue() );
			double orientation = angleField.getValue();
			feature.setGeometry( p );
			((PointFeature)feature).setOrientation( orientation );
		}
		catch ( ParseException e ) {
			getToolkit().beep();
		}        
    }
    
    public String getTitle()
    {
    	return "Point";
    }
}
