/*
 * A WorldWind GL panel that subclasses extend to show theme maps through addLayer and setModel.
 * When timing is on, each paint overlays in red the milliseconds taken by the default panel
 * painting.
 */
package com.daltevex.application.cartoplot.view;

import gov.nasa.worldwind.awt.WorldWindowGLJPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeListener;

public abstract class ThemeMapView extends WorldWindowGLJPanel {
    private boolean _showTiming = false;

    public boolean isShowTiming() {
        return _showTiming;
    }

    public void setShowTiming(boolean showTiming) {
        _showTiming = showTiming;
        // Repainting at once makes the timing text appear or disappear without waiting for the
        // next frame.
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        // Time is measured around the superclass paint only, so drawing the text is not counted.
        long current = System.currentTimeMillis();

        super.paint(g);

        if (isShowTiming()) {
            g.setColor(Color.red);
            String str = (System.currentTimeMillis() - current) + " milliseconds";
            // Drawn 5 pixels from the left and 25 pixels above the bottom edge.
            g.drawString(str, 5, this.getSize().height - 25);
        }
    }

    public abstract void addLayer(final ThemeMapModel model);

    public abstract void setModel(final ThemeMapModel themeMapModel);

    /**
     * Listeners are only registered once the WorldWind delegate {@code wwd} exists.
     * @param l
     */
    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        if (wwd != null)
            super.addPropertyChangeListener(l);
    }
}
