package com.jhlabs.map;

import com.jhlabs.app.Application;

import javax.swing.JComboBox;

/**
 * A combo box component for coordinate systems.
 *
 */

public class CSComboBox extends JComboBox {

    /**
     * Constructs a new <code>CSComboBox</code> object.
     */
    public CSComboBox() {
        // Lists the application's coordinate systems. The running application must be a
        // MapApplication, or the cast fails.
        super(((MapApplication)Application.theApplication).getCoordinateSystems());
    }

    /**
     * Constructs a new <code>CSComboBox</code> object.
     */
    public CSComboBox(Map map) {
        super(map.getCoordinateSystems());
    }

    /**
     * Return the currently selected coordinate system from the list. If rectangular coordinates are selected then null is returned.
     */
    public CoordinateSystem getSelectedCoordinateSystem() {
        CoordinateSystem cs = (CoordinateSystem)getSelectedItem();
        // RECTANGULAR stands for no coordinate system, so it is mapped to null here.
        if (CoordinateSystem.RECTANGULAR.equals(cs))
            cs = null;
        return cs;
    }

    /**
     * Selects the given coordinate system in the list. If cs is null, then the rectangular coordinate 
     * system is selected.
     */
    public void setSelectedCoordinateSystem(CoordinateSystem cs) {
        // Null selects the rectangular entry, the inverse of getSelectedCoordinateSystem.
        if (cs == null) {
            setSelectedItem(CoordinateSystem.RECTANGULAR);
        } else {
            setSelectedItem(cs);
        }
    }

}
