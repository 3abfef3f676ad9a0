/*
 * Scales the selected features uniformly by a factor the user types, using the same enabling test
 * as moving. The factor is applied about the mean of the selected features' reference points, so
 * that center stays fixed. The resulting transform goes to the map document as a TransformTask.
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

public class ScaleAction extends MapAction {

    public ScaleAction() {
        super("scale",null, "ScaleAction.gif");
        putValue(AbstractAction.SHORT_DESCRIPTION,"Scale...");
        putValue(AbstractAction.LONG_DESCRIPTION, "Scale selected features.");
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
        String answer = JOptionPane.showInputDialog(getFrame(), "Scale Factor:", "Scale", JOptionPane.PLAIN_MESSAGE);
        if (answer != null) {
            try {
                // One factor is used for both axes: 2 doubles sizes and 0.5 halves them.
                double factor = Double.parseDouble(answer);

                Map map = getMap();
                // scale about the mean of the selected features' reference points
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
                // The sums become the mean reference point, the fixed center of the scaling.
                sumx /= count;
                sumy /= count;
                // The steps are composed so that a point is shifted by minus the center, scaled,
                // then shifted back; with center (2,1) and factor 2, the point (4,2) becomes
                // (6,3).
                AffineTransform t = new AffineTransform();
                t.translate(sumx, sumy);
                t.scale(factor, factor);
                t.translate(-sumx, -sumy);

                getMapDocument().doTask(new TransformTask(map, t, 0));
            } catch (NumberFormatException ex) {
                // Unparseable input aborts the scaling with a beep.
                getFrame().getToolkit().beep();
            }
        }
    }
}
