package com.jhlabs.map.tool;

import com.jhlabs.app.Document;
import com.jhlabs.map.BasicFeature;
import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureCustomizer;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.Map;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.TextFeature;
import com.jhlabs.map.TextFeatureCustomizer;
import com.jhlabs.map.geom.DPoint;

import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

/**
 * Text tool.
 */
public class TextTool extends DrawingTool {

    /**
     * Text size for the next new feature. It becomes the size last accepted in the dialog.
     */
    protected float defaultSize = 1;

    public void doDrag( boolean draw ) {
        if ( !draw )
            view.showPosition( currX, currY );
    }

    public void doEndDrag() {
        Map map = view.getMap();

		Point2D.Double current = getCurrentPoint();
        FeatureCustomizer customizer = new TextFeatureCustomizer( map.getUnits() );
        // Starts with empty text; the dialog supplies the content.
        TextFeature feature = makeTextFeature("", new DPoint(current.getX(), current.getY()), map.getCurrentStyle());
        // Shift with a selected path feature gives the text that path's geometry instead of the
        // click point.
        if ( event.isShiftDown() ) {
            Feature anchor = map.selectedObject();
            if ( anchor != null && anchor instanceof PathFeature ) {
                ((BasicFeature)feature).setGeometry( anchor.getGeometry() );
            }
        }
        feature.setTextSize(defaultSize);
        customizer.setMap( map );
        // If the dialog is cancelled, nothing is added and defaultSize is kept.
        if ( customizer.showDialog(view, feature) ) {
            // Measured after the dialog, so it reflects the entered text and size.
            feature.measure();
            NewFeatureTask task = new NewFeatureTask( map, map.getActiveLayer(), feature, "Text" );
            ((Document)view.getMapDocument()).doTask( task );
            defaultSize = feature.getTextSize();
            
            warnAboutTextStyle(map);
        }
    }

    /**
     * Overriding this changes what kind of text feature doEndDrag creates.
     */
    protected TextFeature makeTextFeature(String start, DPoint pos, FeatureStyle style ) {
        return new TextFeature(start, pos, style);
    }

    /**
     * A null text colour in the current style means the new text will not be visible.
     */
    protected void warnAboutTextStyle( Map map ) {
        if ( map.getCurrentStyle().textColor == null ) {
            String[] msg = {"The current style doesn't display text.", "Your text will be invisible until you set a text colour."};
            JOptionPane.showMessageDialog(view, msg, "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }
	
    public String getToolTipText() {
        return "Text tool";
    }
}
