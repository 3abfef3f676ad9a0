/*
 * Rotates the selected features by an angle the user types in degrees, under the same enabling
 * test as moving. On invocation it parses the answer, converts it to radians, and averages the
 * reference points of all selected features to get a pivot. It then submits a rotation about that
 * pivot to the map document as a TransformTask.
 */
package com.jhlabs.map.action;

import com.jhlabs.map.Feature;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapAction;
import com.jhlabs.map.TransformTask;

import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class RotateAction extends MapAction {

    public RotateAction() {
        super("rotate",null, "RotateAction.gif");
        putValue(AbstractAction.SHORT_DESCRIPTION,"Rotate...");
        putValue(AbstractAction.LONG_DESCRIPTION,"Rotate selected features." );
    }

    public boolean isEnabled() {
        Map map = getMap();
        if (map == null || map.numSelected() <= 0) {
            return false;
        }
        Layer activeLayer = map.getActiveLayer();
        return activeLayer != null && !activeLayer.isLocked();
    }

    public void actionPerformed(ActionEvent e) {
        String answer = JOptionPane.showInputDialog(getFrame(), "Angle (degrees):", "Rotate", JOptionPane.PLAIN_MESSAGE);
        // A null answer means the input dialog was cancelled, so nothing happens.
        if (answer != null) {
            try {
                // AffineTransform takes radians, so 90 degrees becomes about 1.5708.
                double angle = Math.toRadians(Double.parseDouble(answer));

                Map map = getMap();
                // rotate about the mean of the selected features' reference points
                double sumx = 0, sumy = 0;
                int count = 0;
                for (Enumeration<?> en = map.selectedObjects(); en.hasMoreElements();) {
                    Feature f = (Feature)en.nextElement();
                    f.getStyle();
                    Point2D.Double ref = f.getGeometry().getReferencePoint();
                    sumx += ref.x;
                    sumy += ref.y;
                    count++;
                }

                // The pivot is the mean reference point; two features at (0,0) and (4,2) give the
                // pivot (2,1).
                AffineTransform t = AffineTransform.getRotateInstance(angle, sumx/count, sumy/count);

                getMapDocument().doTask(new TransformTask(map, t, 0));
            } catch (NumberFormatException ex) {
                // Text that is not a number makes parseDouble throw, so the rotation is skipped
                // with a beep.
                getFrame().getToolkit().beep();
            }
        }
    }
}
