/*
 * A modal dialog for choosing the map view's projection and its centre. The combo box is filled
 * from the application's registered projections. setObject then selects the entry of the current
 * projection's class and fills in its centre in degrees. On OK, actionPerformed clones the
 * selected entry, gives it the typed centre in radians, initialises it and hands it to the view,
 * closing the dialog only when that works; Cancel just closes it.
 */
package com.jhlabs.map.proj;

import com.jhlabs.map.AngleTextField;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapView;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The "Set Projection" dialog: picks one of the registered projections and its centre, then gives
 * a copy of it to the view.
 */
public class ProjectionCustomizer extends JDialog implements ActionListener {
    private MapView view;
    private JComboBox projections;
    private AngleTextField longitudeText = new AngleTextField();
    private AngleTextField latitudeText = new AngleTextField();
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("Cancel");

    public ProjectionCustomizer(Frame owner, MapView view) {
        // The dialog is modal, so showing it blocks the caller until dispose() runs.
        super(owner, "Projection", true);
        this.view = view;
        Vector list = new Vector();
        MapApplication application = MapApplication.getInstance();
        // With no application or no registered list the combo box starts empty, and OK does
        // nothing until setObject adds an entry.
        if (application != null && application.getProjections() != null)
            list.addAll(application.getProjections());
        projections = new JComboBox(list);
        JPanel fields = new JPanel(new GridLayout(3, 2, 4, 4));
        fields.add(new JLabel("Projection:", JLabel.RIGHT));
        fields.add(projections);
        fields.add(new JLabel("Centre longitude:", JLabel.RIGHT));
        fields.add(longitudeText);
        fields.add(new JLabel("Centre latitude:", JLabel.RIGHT));
        fields.add(latitudeText);
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in either text field presses OK.
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Shows the given projection: selects the registered one of the same class (or adds it to the
     * list) and fills in its centre.
     */
    public void setObject(Projection projection) {
        if (projection == null)
            return;
        // Stays the given projection when no entry shares its class; if several entries do, the
        // last one found wins.
        Object match = projection;
        for (int i = 0; i < projections.getItemCount(); i++)
            if (projections.getItemAt(i).getClass() == projection.getClass())
                match = projections.getItemAt(i);
        if (match == projection)
            projections.addItem(projection);
        projections.setSelectedItem(match);
        // Projections hold their centre in radians and the fields show degrees, so a longitude of
        // π/4 shows as 45.
        longitudeText.setValue(Math.toDegrees(projection.getProjectionLongitude()));
        latitudeText.setValue(Math.toDegrees(projection.getProjectionLatitude()));
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            Projection selected = (Projection)projections.getSelectedItem();
            // With nothing selected there is nothing to configure, and the dialog stays open.
            if (selected == null)
                return;
            try {
                // The centre is set on the object clone() returns rather than on the list entry
                // itself.
                Projection projection = (Projection)selected.clone();
                projection.setProjectionLongitude(Math.toRadians(longitudeText.getValue()));
                projection.setProjectionLatitude(Math.toRadians(latitudeText.getValue()));
                projection.initialize();
                view.setProjection(projection);
                view.repaint();
            } catch (ParseException ex) {
                // Text that is not an angle keeps the dialog open, without a beep, so it can be
                // corrected.
                return;
            } catch (ProjectionException ex) {
                // A ProjectionException from any step above beeps and keeps the dialog open.
                getToolkit().beep();
                return;
            }
        }
        // Reached on Cancel and after a successful OK.
        dispose();
    }
}
