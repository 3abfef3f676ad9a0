package com.jhlabs.map.tool;

import com.jhlabs.map.MapMath;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class ReflectTool extends RotateTool {

    /**
     * Shows the line from the start to the cursor before the rotate preview.
     */
    public void doDrag( boolean erase ) {
        graphics.drawLine(startX, startY, currX, currY);
        super.doDrag(erase);
    }

    protected AffineTransform getTransform(Point2D.Double currWorld, Point2D.Double anchorWorld ) {
        double x = currWorld.x-anchorWorld.x;
        // The y difference is negated before the angle is taken.
        double y = -(currWorld.y-anchorWorld.y);
        double angle = MapMath.atan2(y, x);

        // Control snaps to multiples of 45 degrees. For example, 0.7 rad gives 8*0.7/2π ≈ 0.89,
        // which rounds to 1, so π/4.
        if ( event.isControlDown() )
            angle = 2 * Math.PI * Math.round( 8 * angle / (2 * Math.PI) ) / 8;

        view.showMessage("Angle: "+MapMath.radToDeg(angle));
        AffineTransform at = new AffineTransform();
        // Points are moved to currWorld's origin, rotated by twice the angle, mirrored in y, then
        // moved back: a mirror across the dragged line through currWorld (the press point).
        at.translate(currWorld.x, currWorld.y);
        at.scale(1, -1);
        at.rotate(2*angle);
        at.translate(-currWorld.x, -currWorld.y);

        hitInfo.handle = 1;
        return at;
    }

    public String getHelpText() {
        return "Reflect tool: Control constrains to 45 degree angles";
    }
	
	public String getToolTipText() {
		return "Reflect tool";
	}
}
