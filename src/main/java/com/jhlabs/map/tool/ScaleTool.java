/*
 * Supplies the move tool's transform as a scale about currWorld, driven by the pointer's offset
 * from the press.
 */
package com.jhlabs.map.tool;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class ScaleTool extends MoveTool {

    protected AffineTransform getTransform(Point2D.Double currWorld, Point2D.Double anchorWorld ) {
        // Each 64 pixels changes the factor by 1, and y is negated because screen y grows
        // downward: 32 right and 16 up gives sx 1.5 and sy 1.25, and without Control both become
        // 1.5.
        double sx = 1+(double)(currX-startX)/64.0;
        double sy = 1-(double)(currY-startY)/64.0;

        if ( !event.isControlDown() ) {
            double s = Math.max(sx, sy);
            sx = sy = s;
        }

        view.showMessage("Scale: x="+sx+", y="+sy);
        AffineTransform at = new AffineTransform();
        at.translate(currWorld.x, currWorld.y);
        at.scale(sx, sy);
        at.translate(-currWorld.x, -currWorld.y);
        
        hitInfo.handle = 1;
        return at;
    }

    public String getHelpText() {
        return "Scale tool: Control produces uniform scaling";
    }
	
	public String getToolTipText() {
		return "Scale tool";
	}
}
