/*
 * Drives the tool box tools with synthetic mouse events and checks what each one leaves behind:
 * selection, geometry, view bounds, new features, new windows and undo. Before each test drawMap
 * builds a window whose one layer holds the road and is the active layer, and after each test
 * closeWindows closes that window. The pixel and onOverview helpers turn map coordinates into view
 * pixels. The gesture helpers then set the tool and dispatch a press, drags and a release on the
 * event dispatch thread. Tests read the shared fields only after invokeAndWait has returned, so
 * the event thread has set them first.
 */
package com.jhlabs.map.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.HTMLWindow;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapController;
import com.jhlabs.map.MapDocument;
import com.jhlabs.map.MapView;
import com.jhlabs.map.MapWindow;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.TestApplication;
import com.jhlabs.map.TextFeature;
import com.jhlabs.map.Tool;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tools of the tool box, driven by mouse events on the map view of a new window of the running
 * application, on a map with a road (map (20,50) to (60,50)) shown at (0,0,100,100) (needs a
 * display, e.g. Xvfb).
 */
class ToolsTest {
    /**
     * JUnit makes this directory for each test and deletes it afterwards; it holds the HTML page
     * and index image that some tests write.
     */
    @TempDir
    File folder;

    /**
     * These fields are set on the event dispatch thread in drawMap and read by the tests on their
     * own thread.
     */
    MapApplication app;
    MapWindow window;
    MapDocument document;
    Map map;
    MapView view;
    FeatureLayer layer;
    PathFeature road;

    @BeforeEach
    void drawMap() throws Exception {
        app = TestApplication.get();
        // invokeAndWait blocks until the window and layer are built, so every field is set before
        // the test body runs.
        SwingUtilities.invokeAndWait(() -> {
            window = app.makeNewMap(null, false, 0, 0);
            document = (MapDocument)window.getDocument();
            map = document.getMap();
            view = window.getMapView();
            layer = new FeatureLayer("Roads");
            map.addLayer(layer);
            // Making the new layer active lets the arc and text tests count the features they add
            // with layer.getNumFeatures.
            map.setActiveLayer(layer);
            road = new PathFeature(new Path(new Line2D.Double(20, 50, 60, 50)), map.defaultStyle);
            layer.addFeature(road);
            // Zooming to the square from 0 to 100 puts every map point the tests use inside the
            // view, so pixel always returns a point on the component.
            view.zoomTo(new DRectangle(0, 0, 100, 100));
        });
        TestApplication.idle();
    }

    @AfterEach
    void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // An overview window exists only after the showOverview action has run, and it has to
            // be closed on its own along with the map window.
            if (document.overviewWindow != null)
                app.closeWindow(document.overviewWindow, false);
            app.closeWindow(window, false);
        });
    }

    /**
     * Transforms the map point in place with the view's transform, then rounds each coordinate to
     * the nearest pixel, which is off by up to half a pixel.
     */
    private Point pixel(double x, double y) {
        DPoint p = new DPoint(x, y);
        view.transform(p, p);
        return new Point((int)Math.round(p.x), (int)Math.round(p.y));
    }

    private static MouseEvent event(MapView v, int id, Point p, int modifiers) {
        // Each event has a click count of 1, is not a popup trigger and uses button 1.
        return new MouseEvent(v, id, System.currentTimeMillis(), modifiers, p.x, p.y, 1, false, MouseEvent.BUTTON1);
    }

    /** Selects the tool in the view, then presses at the first point, drags through the others and releases at the last. */
    private void gesture(MapView v, Tool tool, int modifiers, Point... points) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            v.setTool(tool);
            // The press and drags carry BUTTON1_DOWN_MASK because the button is held, while the
            // release leaves it out; any Shift or Ctrl mask is added to all of them. With one
            // point the gesture is a plain click, and with no points points[0] throws.
            v.dispatchEvent(event(v, MouseEvent.MOUSE_PRESSED, points[0], modifiers | InputEvent.BUTTON1_DOWN_MASK));
            for (int i = 1; i < points.length; i++)
                v.dispatchEvent(event(v, MouseEvent.MOUSE_DRAGGED, points[i], modifiers | InputEvent.BUTTON1_DOWN_MASK));
            v.dispatchEvent(event(v, MouseEvent.MOUSE_RELEASED, points[points.length - 1], modifiers));
        });
        TestApplication.idle();
    }

    private void gesture(Tool tool, Point... points) throws Exception {
        // Uses the main view with no modifier keys.
        gesture(view, tool, 0, points);
    }

    /** Pixel size in map units. */
    private double pixelSize() {
        // Dividing the map width on show by the component width gives the size of one pixel, which
        // the tests use as a tolerance for rounding. For example, 100 map units over 500 pixels
        // give 0.2.
        return view.getViewBounds().getWidth() / view.getWidth();
    }

    @Test
    void selectMoveAndSelectArea() throws Exception {
        SelectTool select = new SelectTool();
        // A click on the road's midpoint selects it.
        gesture(select, pixel(40, 50));
        assertTrue(road.isSelected(), "a click selects the feature");
        gesture(select, pixel(40, 80));
        assertFalse(road.isSelected(), "a click beside it deselects");
        // Dragging from (10,70) to (70,30) spans x 10 to 70 and y 30 to 70, which holds the whole
        // road from x 20 to 60 at y 50; the middle point is only a drag step.
        gesture(select, pixel(10, 70), pixel(30, 60), pixel(70, 30));
        assertTrue(road.isSelected(), "a rectangle selects what it holds");

        Point from = pixel(40, 50);
        // Two drag steps of 10 pixels each move the road 20 pixels right, so its left end should
        // lie at 20 plus 20 pixel sizes, within one pixel.
        gesture(new MoveTool(), from, new Point(from.x + 10, from.y), new Point(from.x + 20, from.y));
        assertEquals(20 + 20*pixelSize(), road.getGeometry().getBounds2D().getX(), pixelSize());
        SwingUtilities.invokeAndWait(() -> document.doUndo());
        // Undo must restore the exact original coordinate, hence the tiny tolerance.
        assertEquals(20, road.getGeometry().getBounds2D().getX(), 1e-9);

        // Dragging from (10,90) to (80,20) gives x from 10 to 80, a width of 70, and a lowest y of
        // 20, which are the three values checked below.
        gesture(new SelectAreaTool(), pixel(10, 90), pixel(50, 60), pixel(80, 20));
        Rectangle2D area = map.getSelectedRectangle();
        assertEquals(10, area.getX(), pixelSize());
        assertEquals(70, area.getWidth(), pixelSize());
        assertEquals(20, area.getY(), pixelSize());
        // A click with no drag clears the selected area.
        gesture(new SelectAreaTool(), pixel(10, 90));
        assertNull(map.getSelectedRectangle(), "a click clears the area");
    }

    /** Shift and Control keep the shear to the axis the drag mostly went along. */
    @Test
    void shearKeepsToTheDragAxis() throws Exception {
        TestApplication.edt(() -> map.selectObject(road, true, true));
        for (int modifiers : new int[] { InputEvent.SHIFT_DOWN_MASK, InputEvent.CTRL_DOWN_MASK }) {
            Point from = pixel(40, 40);
            gesture(view, new ShearTool(), modifiers, from, new Point(from.x + 64, from.y + 8));
            // 64 pixels right is a shear of 1 along x about the press point, 10 below the road.
            Rectangle2D r = road.getGeometry().getBounds2D();
            // Each point of the road is shifted by its 10-unit distance from the press point, so x
            // from 20 to 60 becomes 30 to 70.
            assertEquals(30, r.getMinX(), pixelSize());
            assertEquals(70, r.getMaxX(), pixelSize());
            assertEquals(0, r.getHeight(), 1e-6, "no shear along y");
            // Undo runs inside the loop, so the Ctrl pass starts again from the unsheared road.
            SwingUtilities.invokeAndWait(() -> document.doUndo());
        }
    }

    @Test
    void polylineClosesThePathUndoably() throws Exception {
        TestApplication.edt(() -> map.selectObject(road, true, true));
        // Pressing on the road's first point at (20,50) and dragging 5 pixels down is the gesture
        // that closes the path.
        Point first = pixel(20, 50);
        gesture(new PolylineTool(), first, new Point(first.x, first.y + 5));
        assertTrue(((Path)road.getGeometry()).isClosed(), "a drag from the first point closes the path");
        SwingUtilities.invokeAndWait(() -> document.doUndo());
        assertFalse(((Path)road.getGeometry()).isClosed(), "undo opens it again");
    }

    /** An arc from the road's selected end, then a Shift arc with nothing selected. */
    @Test
    void shiftArcWithNothingSelectedIsANewPath() throws Exception {
        ArcTool arc = new ArcTool();
        TestApplication.edt(() -> {
            map.selectObject(road, true, true);
            ((Path)road.getGeometry()).selectPoint(1, true, true);
        });
        gesture(arc, pixel(50, 70), pixel(70, 60));
        TestApplication.edt(() -> map.deselectAll());
        gesture(view, arc, InputEvent.SHIFT_DOWN_MASK, pixel(10, 10), pixel(30, 10));
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(event(view, MouseEvent.MOUSE_MOVED, pixel(20, 20), 0)));
        gesture(view, arc, InputEvent.SHIFT_DOWN_MASK, pixel(20, 20));
        assertEquals(2, ((Path)road.getGeometry()).npoints, "the road keeps its two points");
        // Three features means the road plus one new feature for each arc, since the road itself
        // got no extra points.
        assertEquals(3, layer.getNumFeatures());
    }

    /** The Centre tool is in CoordinatesTest. */
    @Test
    void panAndZoom() throws Exception {
        Rectangle2D before = view.getViewBounds();
        Point p = pixel(50, 50);
        // Dragging 20 pixels right shifts the view's left edge 20 pixel sizes to the left.
        gesture(new PanTool(), p, new Point(p.x + 20, p.y));
        assertEquals(before.getX() - 20*pixelSize(), view.getViewBounds().getX(), pixelSize());

        double width = view.getViewBounds().getWidth();
        gesture(new ZoomTool(), pixel(50, 50));
        // A click zooms in by 1.5, so the width shown shrinks by that factor, within a tolerance
        // of 0.1 per cent.
        assertEquals(width/1.5, view.getViewBounds().getWidth(), width*1e-3);
        gesture(new ZoomTool(), pixel(40, 60), pixel(45, 55), pixel(60, 40));
        // The square from (40,40) to (60,60) is 20 units wide. After the zoom the narrower side of
        // the view matches it, while the other side can be longer because of the window's shape.
        assertEquals(20, Math.min(view.getViewBounds().getWidth(), view.getViewBounds().getHeight()), 0.5);
    }

    @Test
    void measureWithItsCustomizer() throws Exception {
        MeasureTool measure = new MeasureTool();
        gesture(measure, pixel(20, 20), pixel(30, 30), pixel(50, 60));
        // From (20,20) to (50,60) is dx 30, dy 40, so the distance is 50. The azimuth is atan2(dx,
        // dy), which is about 36.9 degrees.
        assertEquals(50, measure.getDistance(), 2*pixelSize());
        assertEquals(Math.toDegrees(Math.atan2(30, 40)), Math.toDegrees(measure.getAzimuth()), 1);
        gesture(measure, pixel(50, 60), pixel(50, 70), pixel(50, 80));
        // Pressing at the end of the last measurement continues it: (50,60) to (50,80) adds 20,
        // for a total of 70, with the tolerance widened for two segments.
        assertEquals(70, measure.getTotalDistance(), 4*pixelSize(), "the next press extends the measurement");

        // invokeLater returns at once, so the test thread can go on to wait for the palette even
        // if opening it keeps the event thread busy.
        SwingUtilities.invokeLater(() -> {
            view.setTool(measure);
            ((MapController)document.getController()).getAction("editTool").actionPerformed(null);
        });
        JDialog palette = (JDialog)TestApplication.waitForWindow("Measuring Tool");
        try {
            assertFalse(palette.isModal());
            MeasureToolCustomizer customizer = TestApplication.find(palette, MeasureToolCustomizer.class, null);
            SwingUtilities.invokeAndWait(() -> {
                TestApplication.find(customizer, JButton.class, "Clear").doClick();
                // Clicking Clear resets the running total to 0.
                assertEquals(0, measure.getTotalDistance());
            });
            // The new measurement from (0,0) to (0,10) is 10 map units, so a label starting with
            // 10 shows that the palette has updated.
            gesture(view, measure, InputEvent.SHIFT_DOWN_MASK, pixel(0, 0), pixel(0, 10));
            boolean shown = false;
            for (java.awt.Component c : customizer.getComponents())
                shown |= c instanceof JLabel && ((JLabel)c).getText() != null && ((JLabel)c).getText().startsWith("10");
            assertTrue(shown, "the palette follows the measurement");
        } finally {
            // Hiding the palette in finally keeps it from lingering after a failed assertion.
            SwingUtilities.invokeAndWait(() -> palette.setVisible(false));
        }
    }

    @Test
    void browseOpensTheFeatureLink() throws Exception {
        File page = new File(folder, "harbour.html");
        // waitForWindow finds the opened page by the title Harbour given here.
        Files.writeString(page.toPath(), "<html><head><title>Harbour</title></head><body>Harbour</body></html>");
        PathFeature buoy = new PathFeature(new Path(new Line2D.Double(75, 80, 85, 80)), map.defaultStyle);
        buoy.setLinkURL(page.toURI().toURL().toString());
        TestApplication.edt(() -> {
            layer.addFeature(buoy);
            layer.setLocked(true);
        });
        BrowseTool browse = new BrowseTool();
        SwingUtilities.invokeAndWait(() -> view.setTool(browse));
        // The layer was locked just above, yet the browse tool must still report itself enabled.
        assertTrue(browse.isEnabled(), "browsing works on a locked layer");

        // (80,80) is the midpoint of the buoy's line from x 75 to 85.
        gesture(browse, pixel(80, 80));
        HTMLWindow opened = (HTMLWindow)TestApplication.waitForWindow("Harbour");
        SwingUtilities.invokeAndWait(() -> opened.dispose());
    }

    @Test
    void indexToolInTheOverviewOpensAndMovesViews() throws Exception {
        File image = new File(folder, "index.png");
        // A blank 100-by-100 image matching the index bounds set below.
        ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", image);
        TestApplication.edt(() -> {
            map.setIndexBounds(new DRectangle(0, 0, 100, 100));
            map.setIndexImage(image.toURI().toURL());
        });
        // This action opens the overview window that document.overviewWindow then refers to.
        SwingUtilities.invokeAndWait(() -> ((MapController)document.getController()).getAction("showOverview").actionPerformed(null));
        MapView overview = ((MapWindow)document.overviewWindow).getMapView();
        assertTrue(overview.isOverview());

        IndexTool index = new IndexTool();
        gesture(view, index, 0, pixel(10, 10));
        // The count stays at the main view plus the overview, so the tool does nothing on an
        // ordinary view.
        assertEquals(2, document.numViews(), "refused outside the overview");

        // Moving the main view to the square from 70 to 80 and 10 to 20 keeps its frame in the
        // overview away from the rectangle dragged next.
        SwingUtilities.invokeAndWait(() -> view.zoomTo(new DRectangle(70, 10, 10, 10)));
        // The rectangle from (20,60) to (40,80) misses every frame, so a new view opens centred on
        // (30,70).
        gesture(overview, index, 0, onOverview(overview, 20, 60), onOverview(overview, 30, 70), onOverview(overview, 40, 80));
        assertEquals(3, document.numViews(), "a rectangle outside the frames opens a new view");
        MapView opened = app.getCurrentMapView();
        assertEquals(30, opened.getViewBounds().getCenterX(), 1);
        assertEquals(70, opened.getViewBounds().getCenterY(), 1);
        SwingUtilities.invokeAndWait(() -> {
            // The new view's window is found by comparing views and then closed, so it does not
            // stay open.
            for (Enumeration e = app.getWindows(); e.hasMoreElements(); ) {
                Object w = e.nextElement();
                if (w instanceof MapWindow && ((MapWindow)w).getMapView() == opened) {
                    app.closeWindow((MapWindow)w, false);
                    break;
                }
            }
        });

        // The drag starts at (75,15), the centre of the main view's frame, and moves 20 units
        // left, so the view's centre should end near (55,15).
        gesture(overview, index, 0, onOverview(overview, 75, 15), onOverview(overview, 65, 15), onOverview(overview, 55, 15));
        assertEquals(55, view.getViewBounds().getCenterX(), 1.5, "dragging a frame moves that view");
        assertEquals(15, view.getViewBounds().getCenterY(), 1.5);
    }

    /**
     * Works like pixel, but uses the overview's transform instead of the main view's.
     */
    private static Point onOverview(MapView overview, double x, double y) {
        DPoint p = new DPoint(x, y);
        overview.transform(p, p);
        return new Point((int)Math.round(p.x), (int)Math.round(p.y));
    }

    @Test
    void textToolAddsTheTypedText() throws Exception {
        TestApplication.edt(() -> map.getCurrentStyle().setTextPaint(Color.black));
        TextTool text = new TextTool();
        Point p = pixel(30, 30);
        // The click is posted with invokeLater because it opens the Text dialog, which the test
        // thread must then find and answer.
        SwingUtilities.invokeLater(() -> {
            view.setTool(text);
            view.dispatchEvent(event(view, MouseEvent.MOUSE_PRESSED, p, InputEvent.BUTTON1_DOWN_MASK));
            view.dispatchEvent(event(view, MouseEvent.MOUSE_RELEASED, p, 0));
        });
        JDialog dialog = (JDialog)TestApplication.waitForWindow("Text");
        try {
            SwingUtilities.invokeAndWait(() -> {
                TestApplication.find(dialog, JTextArea.class, null).setText("Harbour");
                TestApplication.find(dialog, JButton.class, "OK").doClick();
            });
        } finally {
            // The dialog is disposed in finally so it cannot stay open if filling it in fails.
            SwingUtilities.invokeAndWait(() -> dialog.dispose());
        }
        TestApplication.idle();
        TextFeature added = null;
        // The loop keeps the last TextFeature found in the layer.
        for (Enumeration e = layer.getFeatures(); e.hasMoreElements(); ) {
            Feature f = (Feature)e.nextElement();
            if (f instanceof TextFeature)
                added = (TextFeature)f;
        }
        assertNotNull(added);
        assertEquals("Harbour", added.getText());
        assertEquals(30, added.getGeometry().getBounds2D().getX(), pixelSize());
        SwingUtilities.invokeAndWait(() -> document.doUndo());
        // After undo only the road remains in the layer.
        assertEquals(1, layer.getNumFeatures(), "the text is added undoably");
    }

    @Test
    void noToolCanBeChosen() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The view accepts a null tool, and setting the saved tool back must return the same
            // instance.
            Tool old = view.getTool();
            view.setTool(null);
            assertNull(view.getTool());
            view.setTool(old);
            assertSame(old, view.getTool());
        });
    }
}
