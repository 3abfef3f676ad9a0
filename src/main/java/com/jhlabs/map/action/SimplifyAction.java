/*
 * Replaces each selected feature's geometry with the result of its simplify method. The action
 * builds a SimplifyTask, a TransformTask created without a transform matrix. Its doTask swaps
 * geometries in place instead of applying a matrix.
 */
package com.jhlabs.map.action;

import com.jhlabs.map.Feature;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapAction;
import com.jhlabs.map.TransformTask;
import com.jhlabs.map.geom.Geometry;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;

public class SimplifyAction extends MapAction {

    public SimplifyAction() {
        super("simplify");
        putValue(AbstractAction.SHORT_DESCRIPTION,"Simplify");
        putValue(AbstractAction.LONG_DESCRIPTION,"Simplify features by converting to paths.");
    }

    public void actionPerformed(ActionEvent e) {
        getDocument().doTask(new SimplifyTask(this, getMap()));
    }

    static class SimplifyTask extends TransformTask {

        private final SimplifyAction simplifyAction;

        public SimplifyTask(SimplifyAction simplifyAction, Map map) {
            // No matrix is passed because doTask replaces geometries rather than transforming
            // them.
            super(map, null, 0);
            this.simplifyAction = simplifyAction;
        }

        public void doTask() {
            map.getActiveLayer();

            for (Enumeration<?> en = map.selectedObjects(); en.hasMoreElements();) {
                Feature f = (Feature)en.nextElement();
                Geometry g = f.getGeometry().simplify();
                // A null result from simplify leaves that feature unchanged.
                if (g != null) {
                    // The old geometry is kept so undo (inherited) can swap it back.
                    save(f);
                    // Repainting before and after the swap refreshes both the old and the new area
                    // of the feature.
                    map.repaint(f);
                    f.setGeometry(g);
                    map.repaint(f);
                }
            }
        }

        public String getPresentationName() {
            return "Simplify";
        }
    }
}
