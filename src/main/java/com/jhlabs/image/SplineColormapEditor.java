/*
 * A Swing component that edits a private copy of a spline colormap through mouse gestures and
 * paints the resulting ramp with a triangle marker under each knot. mousePressed chooses the knot
 * under the pointer and then removes it, adds a new one or recolours it; mouseDragged moves the
 * selected knot. The selected index is shared by the two handlers and paintComponent. Knot
 * positions 0 to 255 are mapped to and from pixels across the width inside the margins by
 * toPosition and toScreen.
 */
package com.jhlabs.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JComponent;

/**
 * A component that edits a SplineColormap: it shows the colour ramp with a marker per knot. Click
 * the ramp to add a knot, drag a marker to move it, double-click a marker to choose its colour,
 * and right-click an inner marker to remove it.
 */
public class SplineColormapEditor extends JComponent {
    /**
     * Padding around the ramp, the ramp's height, and the width and height of a knot marker, all
     * in pixels.
     */
    private static final int MARGIN = 6, BAR = 20, MARKER = 8;
    private SplineColormap colormap;
    /**
     * Index of the knot being dragged or last chosen, or -1 when there is none.
     */
    private int selected = -1;

    public SplineColormapEditor(SplineColormap colormap) {
        setColormap(colormap);
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Recomputed at every press, so pressing away from all markers clears the
                // selection.
                selected = knotAt(e.getX());
                if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                    // The first and last knots are never removed, so the ramp keeps both ends.
                    if (selected > 0 && selected < SplineColormapEditor.this.colormap.getNumKnots() - 1)
                        removeKnot(selected);
                    selected = -1;
                } else if (selected < 0 && e.getY() < MARGIN + BAR)
                    selected = addKnot(toPosition(e.getX()));
                else if (selected >= 0 && e.getClickCount() == 2) {
                    // The chooser opens on the knot's current colour with its alpha; cancelling
                    // returns null and leaves the knot unchanged.
                    Color c = JColorChooser.showDialog(SplineColormapEditor.this, "Knot Color",
                            new Color(SplineColormapEditor.this.colormap.yKnots[selected], true));
                    if (c != null)
                        SplineColormapEditor.this.colormap.yKnots[selected] = c.getRGB();
                }
                repaint();
            }

            public void mouseDragged(MouseEvent e) {
                int[] x = SplineColormapEditor.this.colormap.xKnots;
                if (selected < 0)
                    return;
                // Each knot stays between its neighbours, and the end knots between 0 and 255,
                // which keeps xKnots ascending as getColor needs. With neighbours at 40 and 90, a
                // pointer that maps to 120 puts the knot at 90.
                int min = selected == 0 ? 0 : x[selected - 1];
                int max = selected == x.length - 1 ? 255 : x[selected + 1];
                x[selected] = Math.max(min, Math.min(max, toPosition(e.getX())));
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /**
     * Edits a copy, so the colormap passed in is left as it is.
     */
    public void setColormap(SplineColormap colormap) {
        // The knot arrays are cloned, so edits never touch the caller's arrays.
        this.colormap = new SplineColormap(colormap.xKnots.clone(), colormap.yKnots.clone());
        selected = -1;
        repaint();
    }

    /**
     * Returns a new colormap holding the edited knots.
     */
    public SplineColormap getColormap() {
        // Cloned again, so further edits do not change the colormap returned here.
        return new SplineColormap(colormap.xKnots.clone(), colormap.yKnots.clone());
    }

    public Dimension getPreferredSize() {
        // Room for a 256-pixel ramp, one pixel per position.
        return new Dimension(256 + 2 * MARGIN, BAR + MARKER + 2 * MARGIN);
    }

    private int toPosition(int x) {
        // The span in pixels from the first to the last position; at least 1 so a very narrow
        // component does not divide by zero. At a width of 268 the span is 255, so a pointer at
        // MARGIN + 255 maps to 255.
        int w = Math.max(1, getWidth() - 2 * MARGIN - 1);
        return Math.max(0, Math.min(255, (x - MARGIN) * 255 / w));
    }

    private int toScreen(int position) {
        // The inverse of toPosition; integer division can make the round trip differ by a pixel.
        return MARGIN + position * (getWidth() - 2 * MARGIN - 1) / 255;
    }

    private int knotAt(int x) {
        // Searches from the last knot so that, where markers overlap, the one painted on top is
        // chosen; a hit is within half a marker width of its centre.
        for (int i = colormap.getNumKnots() - 1; i >= 0; i--)
            if (Math.abs(toScreen(colormap.xKnots[i]) - x) <= MARKER / 2)
                return i;
        return -1;
    }

    private int addKnot(int position) {
        int n = colormap.getNumKnots();
        int i = 0;
        // The new knot goes before the first knot at or beyond its position.
        while (i < n && colormap.xKnots[i] < position)
            i++;
        int[] x = new int[n + 1], y = new int[n + 1];
        System.arraycopy(colormap.xKnots, 0, x, 0, i);
        System.arraycopy(colormap.yKnots, 0, y, 0, i);
        System.arraycopy(colormap.xKnots, i, x, i + 1, n - i);
        System.arraycopy(colormap.yKnots, i, y, i + 1, n - i);
        x[i] = position;
        // Takes the colour the ramp shows at that position, so the ramp keeps that colour there.
        y[i] = colormap.getColor(position / 255f);
        colormap.xKnots = x;
        colormap.yKnots = y;
        return i;
    }

    private void removeKnot(int i) {
        int n = colormap.getNumKnots();
        int[] x = new int[n - 1], y = new int[n - 1];
        System.arraycopy(colormap.xKnots, 0, x, 0, i);
        System.arraycopy(colormap.yKnots, 0, y, 0, i);
        System.arraycopy(colormap.xKnots, i + 1, x, i, n - i - 1);
        System.arraycopy(colormap.yKnots, i + 1, y, i, n - i - 1);
        colormap.xKnots = x;
        colormap.yKnots = y;
    }

    protected void paintComponent(Graphics g) {
        int w = getWidth() - 2 * MARGIN;
        // Column x gets v = x / (w - 1), so the first column shows v = 0 and the last v = 1; new
        // Color(int) drops alpha, so the ramp is painted opaque.
        for (int x = 0; x < w; x++) {
            g.setColor(new Color(colormap.getColor(x / (float) Math.max(1, w - 1))));
            g.drawLine(MARGIN + x, MARGIN, MARGIN + x, MARGIN + BAR - 1);
        }
        g.setColor(Color.black);
        g.drawRect(MARGIN - 1, MARGIN - 1, w + 1, BAR + 1);
        for (int i = 0; i < colormap.getNumKnots(); i++) {
            int x = toScreen(colormap.xKnots[i]), y = MARGIN + BAR + 1;
            // The triangle points up at its knot's position on the ramp; the selected knot gets a
            // red outline.
            Polygon p = new Polygon(new int[] { x, x - MARKER / 2, x + MARKER / 2 }, new int[] { y, y + MARKER, y + MARKER }, 3);
            g.setColor(new Color(colormap.yKnots[i]));
            g.fillPolygon(p);
            g.setColor(i == selected ? Color.red : Color.black);
            g.drawPolygon(p);
        }
    }
}
