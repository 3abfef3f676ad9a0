/*
 * Drives two Swing dialogs end to end and checks what they store on the map model. The first test
 * builds a theme with two styles and opens its editor from the inspector's style panel. A queued
 * Dialogs.answer callback then selects styles, switches their mappings, adds one style and removes
 * another, and the asserts read the theme afterwards. The second test opens Map Properties, then
 * the coordinate-system list from its New... button, then the chooser from that list's New button.
 * It adds a lat/long system and picks it, and each nested dialog is awaited by polling the open
 * windows.
 */
package com.jhlabs.map;

import static com.jhlabs.map.TestApplication.action;
import static com.jhlabs.map.TestApplication.edt;
import static com.jhlabs.map.TestApplication.find;
import static com.jhlabs.map.TestApplication.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.jhlabs.map.coord.GeoCoordinateSystem;
import com.jhlabs.map.coord.LatLongCoordinateSystem;
import com.jhlabs.map.style.RangeStyleMapper;
import com.jhlabs.map.style.ValueStyleMapper;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The theme editor (Styles tab, Edit on a theme row) and the coordinate-system buttons of
 * Map > Properties (needs a display, e.g. Xvfb).
 */
class ThemeAndCoordSysDialogsTest {

    /**
     * Opens a new map document through the "new" action and returns the map of the window that
     * becomes current. TestApplication.get() is called before run.
     */
    private static Map newMap() {
        TestApplication.get();
        run("new");
        return ((MapWindow)TestApplication.get().getCurrentDocumentWindow()).getMapView().getMap();
    }

    private static void click(java.awt.Container c, String button) {
        find(c, JButton.class, button).doClick();
    }

    /** The showing dialog that passes the test, once there is one. */
    private static JDialog dialog(Predicate<JDialog> test) throws InterruptedException {
        JDialog[] found = new JDialog[1];
        TestApplication.waitUntil(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && test.test((JDialog)w))
                    found[0] = (JDialog)w;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    void themeEditorShowsAndStoresMappingsAndEditsTheStyleList() {
        Map map = newMap();
        Theme theme = new Theme();
        FeatureStyle town = new FeatureStyle("town"), big = new FeatureStyle("big");
        ValueStyleMapper value = new ValueStyleMapper();
        value.setValue("Town");
        town.setStyleMapper(value);
        // The theme holds town, which is mapped to the exact value "Town", and big, which has no
        // mapper.
        theme.setStyles(new Vector(Arrays.asList(town, big)));
        StylePanel panel = edt(() -> {
            map.addStyle(theme);
            MapWindow window = (MapWindow)TestApplication.get().getCurrentDocumentWindow();
            Inspector inspector = find(window.getContentPane(), Inspector.class, null);
            if (!inspector.isVisible())
                action("inspector").actionPerformed(null);
            StylePanel p = (StylePanel)inspector.getComponentAt(1);
            find(p, JList.class, null).setSelectedValue(theme, true);
            return p;
        });
        String[] shown = new String[2];
        // The answer is set up before the Edit click, so it is waiting when the editor opens. Text
        // field indexes 2, 3 and 4 follow the editor's layout: 2 is the exact value, and 3 and 4
        // are the range bounds.
        Dialogs.answer("OK", w -> {
            JList list = find(w, JList.class, null);
            List<JTextField> f = Dialogs.findAll(w, JTextField.class);
            list.setSelectedIndex(0);
            shown[0] = f.get(2).getText();
            // Switching town to Range with bounds 0 and 1000 is what the RangeStyleMapper assert
            // later reads back as value2 1000.
            find(w, JRadioButton.class, "Range").doClick();
            f.get(3).setText("0");
            f.get(4).setText("1000");
            // New adds a style at index 1, ahead of big, and the following Exact Value click and
            // text give it the mapping "Capital".
            click(w, "New");
            find(w, JRadioButton.class, "Exact Value:").doClick();
            f.get(2).setText("Capital");
            click(w, "Back");
            click(w, "Back");
            click(w, "Forward");
            // Index 2 is big at this point, so shown[1] is empty because big has no mapper. Remove
            // then takes big out, which leaves the theme holding town and the new style.
            list.setSelectedIndex(2);
            shown[1] = f.get(2).getText() + f.get(3).getText();
            click(w, "Remove");
        });
        edt(() -> click(panel, "Edit"));

        assertEquals("Town", shown[0], "selecting a style shows its mapping");
        assertEquals("", shown[1], "a style without a mapper shows none");
        // Only two styles remain, town and the one New made, in that order.
        assertEquals(Arrays.asList(town, theme.getStyle(1)), theme.getStyles());
        assertEquals(1000.0, ((RangeStyleMapper)town.getStyleMapper()).getValue2());
        assertEquals("Capital", ((ValueStyleMapper)theme.getStyle(1).getStyleMapper()).getValue());
        assertSame(theme, theme.getStyle(1).getTheme());
    }

    @Test
    void coordinateSystemButtonOpensTheMapsListAndTheChoicesOfferIt() throws Exception {
        Map map = newMap();
        GeoCoordinateSystem geo = new GeoCoordinateSystem();
        geo.setName("WGS 84");
        map.setDisplayCoordinateSystem(geo);
        // invokeLater queues the action without waiting on it, so the test thread stays free to
        // find and drive the dialog that opens.
        SwingUtilities.invokeLater(() -> action("mapProperties").actionPerformed(null));
        JDialog properties = dialog(d -> find(d, CSComboBox.class, null) != null);
        SwingUtilities.invokeLater(() -> click(properties, "New..."));
        JDialog systems = dialog(d -> find(d, CoordSysPanel.class, null) != null);
        assertSame(map.getCoordinateSystemsModel(), edt(() -> find(systems, JList.class, null).getModel()));
        SwingUtilities.invokeLater(() -> click(systems, "New"));
        // The chooser is told apart from the Properties dialog, which also holds a JComboBox, by
        // the absence of a CSComboBox.
        JDialog choose = dialog(d -> find(d, JComboBox.class, null) != null && find(d, CSComboBox.class, null) == null);
        edt(() -> {
            find(choose, JComboBox.class, null).setSelectedItem(CoordinateSystem.LAT_LONG);
            click(choose, "OK");
        });
        edt(() -> click(systems, "OK"));
        edt(() -> {
            find(properties, CSComboBox.class, null).setSelectedCoordinateSystem(CoordinateSystem.LAT_LONG);
            click(properties, "OK");
        });

        // The list now holds three systems, with the lat/long one just added last at index 2.
        assertEquals(3, map.getCoordinateSystems().size());
        // The properties combo is given the shared CoordinateSystem.LAT_LONG, yet the map ends up
        // holding the instance from its own list.
        assertSame(map.getCoordinateSystems().get(2), map.getCoordinateSystem(), "the map's own copy is chosen");
        assertEquals(LatLongCoordinateSystem.class, map.getCoordinateSystem().getClass());
        assertSame(geo, map.getDisplayCoordinateSystem(), "a system the map uses stays chosen");
        assertNull(map.getInputCoordinateSystem());
    }
}
