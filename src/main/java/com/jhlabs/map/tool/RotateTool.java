/*
 * Supplies the move tool's transform as a rotation about currWorld by the direction from currWorld
 * to anchorWorld.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.MapMath;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class RotateTool extends MoveTool {

    protected AffineTransform getTransform(Point2D.Double currWorld, Point2D.Double anchorWorld ) {
        double x = anchorWorld.x-currWorld.x;
        double y = anchorWorld.y-currWorld.y;
        double angle = MapMath.atan2(y, x);

        // Control snaps to the nearest multiple of 45 degrees: 0.9 rad is about 1.15 eighths of a
        // turn, which rounds to 1 and gives pi/4.
        if ( event.isControlDown() )
            angle = 2 * Math.PI * Math.round( 8 * angle / (2 * Math.PI) ) / 8;

        view.showMessage("Angle: "+MapMath.radToDeg(angle));
        AffineTransform at = new AffineTransform();
        at.rotate( angle, currWorld.x, currWorld.y );

        hitInfo.handle = 1;
        return at;
    }

    public String getHelpText() {
        return "Rotate tool: Control constrains to 45 degree angles";
    }
	
	public String getToolTipText() {
		return "Rotate tool";
	}
}
