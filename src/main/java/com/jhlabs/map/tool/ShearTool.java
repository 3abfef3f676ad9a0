package com.jhlabs.map.tool;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class ShearTool extends MoveTool {

    protected AffineTransform getTransform(Point2D.Double currWorld, Point2D.Double anchorWorld ) {
        // Shift constrains the pointer to horizontal or vertical before the shear is read from it.
        if ( event.isShiftDown() )
            constrainHV();

        // One unit of shear per 64 pixels. sy is negated so that an upward drag is positive.
        double sx = (double)(currX-startX)/64.0;
        double sy = -(double)(currY-startY)/64.0;

        // Control keeps only the larger component, as the move tool does.
        if ( event.isControlDown() ) {
            if ( Math.abs(sx) > Math.abs(sy) ) {
                sy = 0;
            } else {
                sx = 0;
            }
        }
        
        view.showMessage("Scale: x="+sx+", y="+sy);
        AffineTransform at = new AffineTransform();
        at.translate(currWorld.x, currWorld.y);
        // Matrix (m00=1, m10=sy, m01=sx, m11=1) gives x' = x + sx*y and y' = sy*x + y, applied
        // about currWorld.
        at.concatenate(new AffineTransform(1, sy, sx, 1, 0, 0));
        at.translate(-currWorld.x, -currWorld.y);
        
        hitInfo.handle = 1;
        return at;
    }

	public String getToolTipText() {
		return "Shear tool";
	}
}
