/*
 * Moves the selected features of the map by an X and Y distance the user enters. The action stays
 * disabled unless there is a map, at least one selected feature and an unlocked active layer. When
 * invoked, it shows a DistancePanel in a confirm dialog, reads both offsets in the map's units,
 * builds a translation from them and hands it to the map document as a TransformTask.
 */
package com.jhlabs.map.action;

import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapAction;
import com.jhlabs.map.TransformTask;
import com.jhlabs.map.UnitTextField;

import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MoveAction extends MapAction {

    public MoveAction() {
        super("move",null, "MoveAction.gif");
        putValue(AbstractAction.SHORT_DESCRIPTION,"Move...");
        putValue(AbstractAction.LONG_DESCRIPTION,"Move selected features." );
    }

    /**
     * Enabled only when a map exists, its selection count is positive, and its active layer exists
     * and is not locked; the rotate, scale and separate actions use the same test.
     */
    public boolean isEnabled() {
        Map map = getMap();
        if (map == null || map.numSelected() <= 0) {
            return false;
        }
        Layer activeLayer = map.getActiveLayer();
        return activeLayer != null && !activeLayer.isLocked();
    }

    public void actionPerformed(ActionEvent e) {
        DistancePanel dp = new DistancePanel(this, getMap());
        // Only OK applies the move; Cancel or closing the dialog leaves the map untouched.
        if (JOptionPane.showConfirmDialog(getFrame(), dp, "Move", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                Map map = getMap();
                // Both offsets are read in map units; for example, X 10 and Y -5 shift every
                // selected feature by +10 in x and -5 in y.
                AffineTransform t = AffineTransform.getTranslateInstance(dp.xText.getValue(), dp.yText.getValue());
                getMapDocument().doTask(new TransformTask(map, t, 0));
            } catch (NumberFormatException ex) {
                // If reading a field throws NumberFormatException, the move is dropped and only a
                // beep signals it.
                getFrame().getToolkit().beep();
            }
        }
    }

    /**
     * Dialog body holding the offset fields; they are package-visible so actionPerformed can read
     * them after the dialog closes.
     */
    static class DistancePanel extends JPanel {

        private final MoveAction moveAction;
        UnitTextField xText, yText, wText;

        public DistancePanel(MoveAction moveAction, Map map) {
            this.moveAction = moveAction;
            SuperGridLayout grid;
            setLayout(grid = new SuperGridLayout(2, 2, 0, 4, 0, 0));
            grid.setColWeight(1, 1);
            add(new JLabel("X:", JLabel.RIGHT));
            xText = new UnitTextField(map.getUnits());
            add(xText);
            // Both fields start at zero, so pressing OK without editing moves nothing.
            xText.setValue(0);
            add(new JLabel("Y:", JLabel.RIGHT));
            yText = new UnitTextField(map.getUnits());
            add(yText);
            yText.setValue(0);
        }
    }
}
