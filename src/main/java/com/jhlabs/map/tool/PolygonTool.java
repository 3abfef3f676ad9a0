/*
 * Draws regular polygons whose outline GraphicsUtils.symmetryPath builds from the press point, the
 * pointer and the side count. doDrag draws that outline as a rubber band in screen pixels, and
 * doEndDrag rebuilds it from world points as a closed Path that a NewFeatureTask adds to the
 * active layer. The count starts at 6 and can be changed in customize.
 */
package com.jhlabs.map.tool;

import com.jhlabs.awt.GraphicsUtils;
import com.jhlabs.map.Map;
import com.jhlabs.map.NewFeatureTask;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Path;

import java.awt.Component;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;

public class PolygonTool extends DrawingTool {

    /**
     * Side count; setSides keeps it at 3 or more.
     */
    protected int sides;

    public PolygonTool() {
        sides = 6;
    }
    
    public void setSides( int sides ) {
        // Counts below 3 become 3, so setSides(0) gives a triangle.
        if ( sides < 3 )
            sides = 3;
        this.sides = sides;
    }

    public int getSides() {
        return sides;
    }

    public void doDrag( boolean erase ) {
        if ( event.isShiftDown() )
            constrainHV();

        if ( !erase )
            view.showPosition( currX, currY );

        GeneralPath path = GraphicsUtils.symmetryPath(startX, startY, new DPoint(currX, currY), sides);
        if ( useXorDrawing ) 
            graphics.draw(path);
        else if ( erase ) {
            // A non-XOR erase pass restores the polygon's bounding box instead of drawing it.
            Rectangle2D bounds = path.getBounds();
            restoreArea((int)bounds.getMinX(), (int)bounds.getMinY(), (int)bounds.getWidth(), (int)bounds.getHeight());
        } else
            graphics.draw(path);
    }

    public void doEndDrag() {
        Map map = view.getMap();

        if ( event.isShiftDown() )
            constrainHV();
        
		Point2D.Double start = getStartPoint();
		DPoint current = getCurrentPoint();
        // Built from world coordinates rather than the screen pixels used while dragging.
        GeneralPath gpath = GraphicsUtils.symmetryPath(start.x, start.y, current, sides);
        Path path = new Path(sides);
        path.append(gpath, false);
        // Closing joins the last vertex back to the first.
        path.setClosed(true);
        PathFeature feature = new PathFeature( path, map.getCurrentStyle() );
        NewFeatureTask task = new NewFeatureTask( map, map.getActiveLayer(), feature, "Polygon" );
        view.getMapDocument().doTask( task );
    }

    public String getHelpText() {
        return "Regular Polygon tool: Double-click on tool to change the number of sides";
    }
	
    public String getToolTipText() {
        return "Regular Polygon tool";
    }
 
    public boolean canCustomize() {
        return true;
    }

    public void customize( Component parent ) {
        // Offers 3 to 22 sides; choices[i] holds i+3, so index getSides()-3 preselects the current
        // count, e.g. index 3 for 6 sides.
        Integer[] choices = new Integer[20];
        for (int i=0; i<choices.length; i++)
            choices[i] = new Integer(i+3);
        Object choice = JOptionPane.showInputDialog(
            parent,
            "Number of sides:",
            "Polygon Tool",
            JOptionPane.PLAIN_MESSAGE,
            null, 
            choices,
            choices[getSides()-3]);
        // Cancel returns null and keeps the current count.
        if (choice != null)
            setSides (((Integer)choice).intValue());
    }
}
