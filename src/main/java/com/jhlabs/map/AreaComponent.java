/*
 * A panel of four unit-aware text fields, one each for the west, east, north and south edges of an
 * area, laid out as label/field pairs. Edits are turned into ActionEvents sourced from this panel:
 * pressing Enter in a field or moving focus out of it re-fires an event to the panel's own
 * listeners. The four values can be read or written as a rectangle through getArea/setArea, or as
 * a Limits object through getLimits/setLimits. Both read paths take each value from the fields at
 * the time of the call.
 */
package com.jhlabs.map;

import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.map.geom.DRectangle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AreaComponent extends JPanel
    implements ActionListener, FocusListener {

    private UnitTextField southText;
    private UnitTextField westText;
    private UnitTextField northText;
    private UnitTextField eastText;

    /**
     * Labels and fields are added in label, field pairs, so the add order sets their grid cells.
     * Each field reports both its action and its focus loss to this panel.
     */
    public AreaComponent(Unit units) {
        setLayout(new SuperGridLayout(2, 4));
        add(new JLabel("West:", SwingConstants.RIGHT));
        add(westText = new UnitTextField(units));
        westText.addActionListener(this);
        westText.addFocusListener(this);
        add(new JLabel("East:", SwingConstants.RIGHT));
        add(eastText = new UnitTextField(units));
        eastText.addActionListener(this);
        eastText.addFocusListener(this);
        add(new JLabel("North:", SwingConstants.RIGHT));
        add(northText = new UnitTextField(units));
        northText.addActionListener(this);
        northText.addFocusListener(this);
        add(new JLabel("South:", SwingConstants.RIGHT));
        add(southText = new UnitTextField(units));
        southText.addActionListener(this);
        southText.addFocusListener(this);
    }

    /**
     * Uses metres as the unit for all four fields.
     */
    public AreaComponent() {
        this(Units.METRES);
    }

    public Rectangle2D getArea() {
        double s = southText.getValue();
        double w = westText.getValue();
        double n = northText.getValue();
        double e = eastText.getValue();
        // The rectangle is normalised with min and abs, so swapped edges still give a positive
        // size. For example, west 10 and east 4 give x 4 and width 6.
        return new DRectangle(Math.min(e, w), Math.min(n, s), Math.abs(e-w), Math.abs(n-s));
    }

    public void setArea(Rectangle2D r) {
        // South is taken as y and north as y plus height, so y grows northward here.
        southText.setValue(r.getY());
        westText.setValue(r.getMinX());
        northText.setValue(r.getY() + r.getHeight());
        eastText.setValue(r.getMaxX());
    }

    public Limits getLimits() {
        double s = southText.getValue();
        double w = westText.getValue();
        double n = northText.getValue();
        double e = eastText.getValue();
        return new Limits(w, s, e, n);
    }

    public void setLimits(Limits l) {
        southText.setValue(l.top);
        westText.setValue(l.left);
        northText.setValue(l.bottom);
        eastText.setValue(l.right);
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        // This event only supplies modifiers, which are zero here. fireActionPerformed builds the
        // event that is actually delivered.
        fireActionPerformed(new ActionEvent(this, 0, null));
    }

    /**
     * Adds an ActionListener to this component.
     */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Notify all listeners that have registered interest for
     * notification on this event type. The event instance
     * is lazily created using the parameters passed into
     * the fire method.
     * @see EventListenerList
     */
    protected void fireActionPerformed(ActionEvent event) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // The delivered event is created lazily, at most once, and shared by all listeners. Its
        // source is this panel, its command is null, and it copies only the modifiers of the
        // incoming event.
        ActionEvent e = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {

            // EventListenerList stores pairs of class and listener, which is why the loop steps by
            // two and checks the class slot.
            if (listeners[i] == ActionListener.class) {

                if (e == null) {
                    e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null, event.getModifiers());
                }
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }

    /**
     * Enter in any of the four fields is forwarded as an event from the panel.
     */
    public void actionPerformed(ActionEvent event) {
        fireActionPerformed(event);
    }

}
