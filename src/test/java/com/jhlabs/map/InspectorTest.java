/*
 * Opens a fresh map window before each test with its inspector showing, then drives the
 * inspector's Layers, Styles and Views tabs, at component indexes 0, 1 and 2, by clicking their
 * buttons and pressing on the layer list. After each step it checks the map model. All Swing work
 * runs inside SwingUtilities.invokeAndWait, so it happens on the event thread while the test
 * thread waits. The four fields are set in openWindow and are read by every test and by
 * closeWindow.
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Layers, Styles and Views tabs of the inspector of a map window, driven through their buttons
 * and list clicks (needs a display, e.g. Xvfb).
 */
class InspectorTest {
    MapApplication app;
    MapWindow window;
    Map map;
    Inspector inspector;

    @BeforeEach
    void openWindow() throws Exception {
        app = TestApplication.get();
        SwingUtilities.invokeAndWait(() -> {
            window = app.makeNewMap(null, false, 0, 0);
            map = ((MapDocument)window.getDocument()).getMap();
            inspector = TestApplication.find(window.getContentPane(), Inspector.class, null);
            // The inspector action is a toggle, so it is fired only while the inspector is hidden;
            // the tabs must be showing before they can be found and clicked.
            if (!inspector.isVisible())
                ((MapController)window.getDocument().getController()).getAction("inspector").actionPerformed(null);
            // Lays out the window so that the list's cell bounds, which the mouse presses are
            // aimed at, have real positions and sizes.
            window.validate();
        });
    }

    @AfterEach
    void closeWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Fires the same toggle only while the inspector is showing, which hides it again
            // before the window is closed.
            if (inspector.isVisible())
                ((MapController)window.getDocument().getController()).getAction("inspector").actionPerformed(null);
            app.closeWindow(window, false);
        });
    }

    /** Equal to within a pixel of a view 200 or more pixels wide. */
    private static void near(java.awt.geom.Rectangle2D expected, java.awt.geom.Rectangle2D actual) {
        // The tolerance is the expected width over 200, one pixel of a 200-pixel view; for
        // example, an expected width of 100 map units allows 0.5 units on each of x, y, width and
        // height.
        double e = expected.getWidth()/200;
        assertEquals(expected.getX(), actual.getX(), e);
        assertEquals(expected.getY(), actual.getY(), e);
        assertEquals(expected.getWidth(), actual.getWidth(), e);
        assertEquals(expected.getHeight(), actual.getHeight(), e);
    }

    /**
     * Compares by identity rather than equals, so only that very object is found; it returns -1
     * when the object is absent, which the Views test uses to prove removal.
     */
    private static int indexOf(javax.swing.ListModel model, Object o) {
        for (int i = 0; i < model.getSize(); i++)
            if (model.getElementAt(i) == o)
                return i;
        return -1;
    }

    private void click(java.awt.Container panel, String button) {
        JButton b = TestApplication.find(panel, JButton.class, button);
        // The button must be enabled before doClick, since a disabled button would ignore the
        // click and the later assertions would fail for the wrong reason; the button's label
        // serves as the failure message.
        assertTrue(b.isEnabled(), button);
        b.doClick();
    }

    @Test
    void layersTabTogglesFlagsAndReordersAndRemoves() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FeatureLayer a = new FeatureLayer("A"), b = new FeatureLayer("B");
            map.addLayer(a);
            map.addLayer(b);
            LayerPanel panel = (LayerPanel)inspector.getComponentAt(0);
            JList list = TestApplication.find(panel, JList.class, null);
            // Selecting a row is what makes the layer active, and the Forward, Back and Remove
            // buttons then act on that layer.
            list.setSelectedValue(a, false);
            assertSame(a, map.getActiveLayer(), "selecting a row makes the layer active");

            // Flag columns from the right: locked, visible, printable, online, active.
            int row = map.getLayers().indexOf(a);
            Rectangle r = list.getCellBounds(row, row);
            int right = r.x + r.width;
            // The test expects a press 24 pixels in from the row's right edge to turn visibility
            // off and a press 8 pixels in to turn the lock on, each 4 pixels below the row's top.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0L, 0, right - 24, r.y + 4, 1, false, MouseEvent.BUTTON1));
            assertFalse(a.isVisible());
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0L, 0, right - 8, r.y + 4, 1, false, MouseEvent.BUTTON1));
            assertTrue(a.isLocked());

            int index = map.getLayers().indexOf(a);
            // Forward moves the active layer from index to index + 1, and Back then returns it to
            // index.
            click(panel, "Forward");
            assertEquals(index + 1, map.getLayers().indexOf(a));
            click(panel, "Back");
            assertEquals(index, map.getLayers().indexOf(a));
            // Remove must delete only the active layer a and leave b in place.
            click(panel, "Remove");
            assertFalse(map.getLayers().contains(a));
            assertTrue(map.getLayers().contains(b));
        });
    }

    @Test
    void stylesTabNewAssignRemove() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FeatureLayer layer = new FeatureLayer("Roads");
            map.addLayer(layer);
            PathFeature road = new PathFeature(new Path(new Line2D.Double(0, 0, 10, 0)), map.defaultStyle);
            layer.addFeature(road);
            // The road is selected so that Assign has a feature to give the new style to.
            map.selectObject(road, true, true);
            StylePanel panel = (StylePanel)inspector.getComponentAt(1);

            // New must create a style described as New Style, register it under its code and make
            // it the map's current style.
            click(panel, "New");
            FeatureStyle style = map.getCurrentStyle();
            assertEquals("New Style", style.getDescription());
            assertSame(style, map.getStyle(style.getCode()));
            click(panel, "Assign");
            assertSame(style, road.getActualStyle());
            click(panel, "Remove");
            assertFalse(map.getStyles().contains(style));
        });
    }

    @Test
    void viewsTabNewAndView() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MapView view = window.getMapView();
            view.zoomTo(new DRectangle(0, 0, 100, 100));
            ViewPanel panel = (ViewPanel)inspector.getComponentAt(2);
            // New must append the view's present bounds as the last entry of the map's views.
            click(panel, "New");
            ViewInfo saved = (ViewInfo)map.getViews().elementAt(map.getViews().size() - 1);
            near(view.getViewBounds(), saved.getBounds());

            // Zooming somewhere else first makes the View button's effect visible, because it has
            // to bring the view back to the saved bounds.
            view.zoomTo(new DRectangle(500, 500, 10, 10));
            click(panel, "View");
            near(saved.getBounds(), view.getViewBounds());
            // Remove must drop the saved view, so the identity search finds nothing.
            click(panel, "Remove");
            assertEquals(-1, indexOf(map.getViews(), saved));
        });
    }
}
