/*
 * Builds each editing dialog directly, as its caller does, on the event thread, without showing
 * it. Fields are filled in through the dialog's own components, found by type, by position or by
 * the label in front of them. Apply or OK is pressed with doClick, and the test checks that the
 * edited object changed. Each test removes what it added from the shared current map, so the next
 * one starts from the same map.
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.app.AppDialog;
import com.jhlabs.map.coord.LatLongCoordinateSystem;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.layer.GridLayer;

import java.awt.BasicStroke;
import java.awt.Container;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The layer, style, theme, view and map dialogs, built as their callers build them and applied
 * through their own buttons without being shown (needs a display, e.g. Xvfb).
 */
class DialogsTest {

    /**
     * Searches depth first: the labels directly in this container are checked before any child is
     * searched. It returns the component right after the first label whose text matches exactly,
     * so that component must be a JComboBox. It returns null when no such label exists.
     */
    private static JComboBox comboAfter(Container c, String label) {
        // The loop stops one short of the end so that children[i + 1] always exists.
        java.awt.Component[] children = c.getComponents();
        for (int i = 0; i < children.length - 1; i++)
            if (children[i] instanceof javax.swing.JLabel && label.equals(((javax.swing.JLabel)children[i]).getText()))
                return (JComboBox)children[i + 1];
        for (java.awt.Component child : children)
            if (child instanceof Container) {
                JComboBox b = comboAfter((Container)child, label);
                if (b != null)
                    return b;
            }
        return null;
    }

    /**
     * doClick runs the button's listeners at once, on the calling thread, so the dialog has
     * applied its changes when this returns.
     */
    private static void press(AppDialog dialog, String button) {
        TestApplication.find(dialog.getContentPane(), JButton.class, button).doClick();
    }

    private static MapDocument document() {
        return (MapDocument)TestApplication.get().getCurrentDocument();
    }

    /** Every registered layer type makes a layer whose dialog has its tabs; Apply writes the tabs back. */
    @Test
    void layerDialogForEachLayerType() throws Exception {
        MapApplication app = TestApplication.get();
        // All the Swing work runs on the event thread. Checked exceptions are wrapped because the
        // Runnable cannot throw them.
        SwingUtilities.invokeAndWait(() -> {
            try {
                MapDocument document = document();
                MapController controller = (MapController)document.getController();
                for (Object type : app.getLayerTypes()) {
                    // Each layer is added to the map before its dialog is built, as it would be
                    // when edited from a view.
                    Layer layer = ((LayerType)type).createLayer(app);
                    document.getMap().addLayer(layer);
                    EditLayerDialog dialog = new EditLayerDialog(controller, layer);
                    JTabbedPane tabs = TestApplication.find(dialog.getContentPane(), JTabbedPane.class, null);
                    assertEquals("Layer", tabs.getTitleAt(0), type.toString());
                    assertTrue(tabs.indexOfTab("Effects") > 0, type.toString());
                    // A Properties tab is present exactly when the layer has a customizer.
                    assertEquals(layer.getCustomizer() != null, tabs.indexOfTab("Properties") > 0, type.toString());
                    // The first text field in the dialog is the layer name, as the assertion after
                    // Apply confirms.
                    Dialogs.findAll(dialog.getContentPane(), JTextField.class).get(0).setText("Layer " + type);
                    // For a grid layer, the first field of its Properties tab is the horizontal
                    // spacing.
                    if (layer instanceof GridLayer)
                        Dialogs.findAll((Container)tabs.getComponentAt(tabs.indexOfTab("Properties")), JTextField.class).get(0).setText("7");
                    press(dialog, "Apply");
                    assertEquals("Layer " + type, layer.getName());
                    if (layer instanceof GridLayer)
                        assertEquals(7, ((GridLayer)layer).getXGrid(), 1e-9, "grid spacing applied");
                    // The layer is disposed and removed before the next type, so the map ends up
                    // as it began.
                    dialog.dispose();
                    document.getMap().removeLayer(layer);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The style dialog writes the Line tab into the style and re-indexes a changed code on every Apply. */
    @Test
    void styleDialogAppliesCapsAndCodes() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Map map = document().getMap();
            FeatureStyle style = new FeatureStyle();
            // A unique code keeps the new style from clashing with styles already on the shared
            // map.
            style.setCode(map.uniqueCode());
            map.addStyle(style);
            EditStyleDialog dialog = new EditStyleDialog(null);
            dialog.editStyle(map, style);

            // The Line tab's cap combo is found by the label placed just before it.
            JComboBox caps = comboAfter(dialog.getContentPane(), "Line Caps:");
            caps.setSelectedItem("Round");
            JTextField code = Dialogs.findAll(dialog.getContentPane(), JTextField.class).get(0);
            code.setText("road");
            press(dialog, "Apply");
            // Apply must update both the style's lineCap field and the stroke built from it.
            assertEquals(BasicStroke.CAP_ROUND, style.lineCap);
            assertEquals(BasicStroke.CAP_ROUND, ((BasicStroke)style.getStroke(1)).getEndCap());
            // A second code change, followed by OK, must move the style's index entry again. Only
            // "track" then finds the style, and "road" from the first Apply finds nothing.
            code.setText("track");
            caps.setSelectedItem("Square");
            press(dialog, "OK");
            assertEquals(BasicStroke.CAP_SQUARE, style.lineCap);
            assertSame(style, map.getStyle("track", false));
            assertNull(map.getStyle("road", false), "the code of the first Apply is dropped");
            dialog.dispose();
            map.removeStyle(style);
        });
    }

    /** A theme row edits the theme's name and key attribute. */
    @Test
    void themeDialogAppliesNameAndAttribute() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Map map = document().getMap();
            Theme theme = new Theme();
            // As with styles, a unique code keeps the theme apart from what is already on the map.
            theme.setCode(map.uniqueCode());
            map.addStyle(theme);
            EditThemeDialog dialog = new EditThemeDialog(null);
            dialog.editStyle(map, theme);
            // The first two text fields are the theme's description and its key attribute, in that
            // order.
            List<JTextField> f = Dialogs.findAll(dialog.getContentPane(), JTextField.class);
            f.get(0).setText("Population");
            f.get(1).setText("POP");
            press(dialog, "OK");
            assertEquals("Population", theme.getDescription());
            assertEquals("POP", theme.getAttribute());
            dialog.dispose();
            map.removeStyle(theme);
        });
    }

    /** The view dialog writes name and area back on OK. */
    @Test
    void viewDialogAppliesNameAndArea() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Map map = document().getMap();
            ViewInfo view = new ViewInfo("Old", new DRectangle(0, 0, 10, 10));
            EditViewDialog dialog = new EditViewDialog(null, map);
            dialog.setObject(view);
            // The area is set through the dialog's own area component; OK must copy it into the
            // view's bounds.
            AreaComponent area = TestApplication.find(dialog.getContentPane(), AreaComponent.class, null);
            area.setArea(new DRectangle(5, 6, 20, 30));
            Dialogs.findAll(dialog.getContentPane(), JTextField.class).get(0).setText("Harbour");
            press(dialog, "OK");
            assertEquals("Harbour", view.getName());
            assertEquals(new DRectangle(5, 6, 20, 30), view.getBounds());
            dialog.dispose();
        });
    }

    /** The map properties dialog opens on a new map (no index area yet) and OK writes every field. */
    @Test
    void mapDialogAppliesUnitsSystemsHeaderAndIndexArea() throws Exception {
        MapApplication app = TestApplication.get();
        SwingUtilities.invokeAndWait(() -> {
            // A fresh feet document, not the shared one, so changing units and systems affects no
            // other test.
            MapDocument document = new MapDocument(app, Units.FEET);
            Map map = document.getMap();
            // The index bounds are cleared so the dialog opens as it would on a new map; OK must
            // then fill them in, as checked below.
            map.setIndexBounds(null);
            // The lat/long system is added to the map before the dialog is built, so the dialog
            // can offer it.
            map.addCoordinateSystem(new LatLongCoordinateSystem());
            EditMapDialog dialog = new EditMapDialog(app, map);
            comboAfter(dialog.getContentPane(), "Units:").setSelectedItem(Units.METRES);
            ((CSComboBox)comboAfter(dialog.getContentPane(), "Coordinate System:")).setSelectedCoordinateSystem(new LatLongCoordinateSystem());
            List<JTextField> f = Dialogs.findAll(dialog.getContentPane(), JTextField.class);
            f.get(0).setText("Harbour chart");
            press(dialog, "OK");
            assertSame(Units.METRES, map.getUnits());
            assertTrue(map.getCoordinateSystem() instanceof LatLongCoordinateSystem);
            // The display system was left at its default choice, so OK stores null for it.
            assertNull(map.getDisplayCoordinateSystem(), "Rectangular stands for none");
            assertEquals("Harbour chart", map.getPageHeader());
            assertNotNull(map.getIndexBounds());
            dialog.dispose();
        });
    }
}
