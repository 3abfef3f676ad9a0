/*
 * Builds dialog widgets and panels directly on the event thread and drives them through their
 * public calls and child components. The widgets covered are a location entry, a text customizer,
 * a font chooser, a coordinate-system list, separators and several combos and icons. Each test
 * wraps its body in invokeAndWait so Swing components are created and used on the event thread,
 * and failed asserts there propagate to the test. Child components are located by type and index
 * through Dialogs.findAll, so the indexes used follow each widget's layout order.
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.image.SplineColormap;
import com.jhlabs.map.coord.LatLongCoordinateSystem;
import com.jhlabs.map.coord.RectangularCoordSys;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;
import com.jhlabs.map.ui.AlignmentChooser;
import com.jhlabs.map.ui.PaperSizeCombo;

import java.awt.Font;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.print.Paper;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The entry widgets of the dialogs, and the panels and combos, through their public calls (needs a
 * display, e.g. Xvfb).
 */
class WidgetsTest {

    @Test
    void locationComponentSwitchesSystemAndParsesTyping() throws Exception {
        TestApplication.get();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The location starts as x 12.5 and y -30.25 in a rectangular system in metres.
                LocationComponent location = new LocationComponent(new RectangularCoordSys(), Units.METRES);
                location.setXYLocation(12.5, -30.25);
                CSComboBox combo = TestApplication.find(location, CSComboBox.class, null);
                // After the switch to lat/long, x 12.5 shows as 12°30'00"E, since 0.5 degree is 30
                // minutes. Typing 10°30'N into y reads back as 10.5.
                combo.setSelectedCoordinateSystem(new LatLongCoordinateSystem());
                List<JTextField> fields = Dialogs.findAll(location, JTextField.class);
                assertEquals("12\u00b030'00\"E", fields.get(0).getText());
                fields.get(1).setText("10\u00b030'N");
                assertEquals(new DPoint(12.5, 10.5), location.getXYLocation());
            } catch (java.text.ParseException e) {
                // invokeAndWait takes a Runnable, which cannot throw the checked ParseException,
                // so it is rewrapped.
                throw new RuntimeException(e);
            }
        });
    }

    /** The alignment buttons give TextFeature's anchors, and "no button" keeps the style's. */
    @Test
    void textAlignmentUsesTextFeatureAnchors() throws Exception {
        TestApplication.get();
        SwingUtilities.invokeAndWait(() -> {
            TextFeature text = new TextFeature("Quay", new DPoint(0, 0), new FeatureStyle());
            TextFeatureCustomizer customizer = new TextFeatureCustomizer(Units.METRES);
            customizer.setMap(new Map());
            customizer.setObject(text);
            customizer.applyChanges();
            // With no alignment button chosen, applying changes leaves the text anchor at -1.
            assertEquals(-1, text.getTextAnchor(), "the style's anchor is kept");

            List<JToggleButton> buttons = Dialogs.findAll(TestApplication.find(customizer, AlignmentChooser.class, null), JToggleButton.class);
            buttons.get(2).doClick();                   // top right: text north-east of its point
            customizer.applyChanges();
            assertEquals(2, text.getTextAnchor());
            buttons.get(4).doClick();                   // centre
            customizer.applyChanges();
            assertEquals(0, text.getTextAnchor());
        });
    }

    @Test
    void fontSelectorReportsChosenFont() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FontSelector selector = new FontSelector();
            List<Object> events = new ArrayList<>();
            selector.addActionListener(e -> events.add(e));
            selector.setObject(new Font("Serif", Font.PLAIN, 12));
            // Combo index 1 is the size combo. The family stays Serif from the font given to
            // setObject, while size and bold come from the controls.
            Dialogs.findAll(selector, JComboBox.class).get(1).setSelectedItem("24");
            TestApplication.find(selector, JCheckBox.class, "Bold").doClick();
            Font font = selector.getObject();
            assertEquals("Serif", font.getFamily());
            assertEquals(24, font.getSize());
            assertTrue(font.isBold());
            assertFalse(events.isEmpty());
        });
    }

    /** CoordSysPanel edits a map's own coordinate systems but never removes one the map uses. */
    @Test
    void coordSysPanelKeepsTheMapsSystems() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Map map = new Map();
            CoordinateSystem used = new LatLongCoordinateSystem(), spare = new RectangularCoordSys();
            map.addCoordinateSystem(used);
            map.addCoordinateSystem(spare);
            map.setCoordinateSystem(used);
            CoordSysPanel panel = new CoordSysPanel(map);
            JList list = TestApplication.find(panel, JList.class, null);
            JButton remove = TestApplication.find(panel, JButton.class, "Remove");
            // systems is read before the clicks and checked after them, so the asserts rely on it
            // being the map's live list. It starts as the display system at 0, used at 1 and spare
            // at 2.
            List systems = map.getCoordinateSystems();
            CoordinateSystem display = map.getDisplayCoordinateSystem();
            list.setSelectedIndex(1);
            assertFalse(remove.isEnabled(), "the map's own system stays");
            list.setSelectedIndex(2);
            // Up moves spare from index 2 to 1, ahead of used. Remove then takes out spare, the
            // selected item, which leaves the display system and used.
            TestApplication.find(panel, JButton.class, "Up").doClick();
            assertSame(spare, systems.get(1));
            remove.doClick();
            assertEquals(2, systems.size());
            assertSame(display, systems.get(0), "an equal system elsewhere in the list stays");
            assertSame(used, systems.get(1));
        });
    }

    /** A separator keeps its fixed size in a layout. */
    @Test
    void separatorHasItsFixedSize() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // FlowLayout with zero gaps means the preferred width is just the sum of the
            // separators. For example, 20 plus the 4 of a default Separator gives 24.
            javax.swing.JPanel bar = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
            Separator separator = new Separator(new java.awt.Dimension(20, 0));
            bar.add(separator);
            bar.add(new Separator());
            bar.setSize(bar.getPreferredSize());
            bar.doLayout();
            assertEquals(20, separator.getWidth());
            assertEquals(24, bar.getPreferredSize().width);
        });
    }

    /** InfoPanel, UnitsComboBox, ColormapIcon and PaperSizeCombo through their public calls. */
    @Test
    void orphanPanelsAndCombos() throws Exception {
        MapApplication app = TestApplication.get();
        SwingUtilities.invokeAndWait(() -> {
            MapDocument document = new MapDocument(app, Units.METRES);
            Map map = document.getMap();
            FeatureLayer layer = new FeatureLayer("Roads");
            map.addLayer(layer);
            PathFeature road = new PathFeature(new Path(new Line2D.Double(0, 0, 10, 0)), map.defaultStyle);
            layer.addFeature(road);
            InfoPanel info = new InfoPanel((MapController)document.getController(), map);
            // The selection change is bracketed by start and end update calls, and the panel's
            // second label then shows the selected road's type.
            map.startSelectionUpdate();
            map.selectObject(road, true, true);
            map.endSelectionUpdate();
            List<JLabel> labels = Dialogs.findAll(info, JLabel.class);
            assertEquals(road.getType(), labels.get(1).getText());

            UnitsComboBox units = new UnitsComboBox();
            units.setSelectedUnit("kilometres");
            assertSame(Units.KILOMETRES, units.getSelectedUnit());

            SplineColormap colormap = new SplineColormap();
            BufferedImage image = new BufferedImage(128, 12, BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics g = image.getGraphics();
            // The icon is painted into a 128 by 12 image, and the pixel at x matches the colormap
            // at x/128. For example, x 100 matches 100/128, sampled at the mid row, y 6.
            new ColormapIcon(colormap).paintIcon(info, g, 0, 0);
            g.dispose();
            assertEquals(colormap.getColor(0), image.getRGB(0, 6));
            assertEquals(colormap.getColor(100/128f), image.getRGB(100, 6));

            PaperSizeCombo paper = new PaperSizeCombo();
            Paper letter = new Paper();
            // 612 by 792 points is 8.5 by 11 inches at 72 points per inch, which the combo names
            // as US letter.
            letter.setSize(612, 792);
            paper.setSelected(letter);
            assertEquals("US letter 8.5 x 11", paper.getSelectedName());
            assertEquals(792, paper.getSelected().getHeight());
        });
    }
}
