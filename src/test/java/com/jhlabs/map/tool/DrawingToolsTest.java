package com.jhlabs.map.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.Feature;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapDocument;
import com.jhlabs.map.MapView;
import com.jhlabs.map.TestApplication;
import com.jhlabs.map.Tool;
import com.jhlabs.map.Units;
import com.jhlabs.map.geom.DArc2D;
import com.jhlabs.map.geom.DCircle2;
import com.jhlabs.map.geom.DCircle3;
import com.jhlabs.map.geom.DCircleCR;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Geometry;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each drawing tool, driven by mouse events on a map view, adds its feature to the active layer
 * as an undoable task. Needs a display (e.g. Xvfb) for the application.
 */
class DrawingToolsTest {
    MapDocument document;
    FeatureLayer layer;
    MapView view;

    @BeforeEach
    void setUp() {
        MapApplication app = TestApplication.get();
        document = new MapDocument(app, Units.METRES);
        layer = new FeatureLayer("Drawing");
        document.getMap().addLayer(layer);
        view = viewOn(document);
    }

    /** A view 200x100 pixels at scale 1: map (x, y) lies at pixel (x + 100, 50 - y). */
    static MapView viewOn(MapDocument document) {
        final BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        MapView view = new MapView(document, null, null, null) {
            public Graphics getGraphics() {
                return image.createGraphics();
            }
        };
        view.setSize(200, 100);
        view.zoomTo(new DRectangle(-100, -50, 200, 100));
        return view;
    }

    static MouseEvent event(MapView view, int id, int x, int y) {
        return new MouseEvent(view, id, 0L, 0, x, y, 1, false);
    }

    /** Presses at the first pixel, drags through the others and releases at the last. */
    static void drag(Tool tool, MapView view, int... xy) {
        tool.setView(view);
        tool.mousePressed(event(view, MouseEvent.MOUSE_PRESSED, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2)
            tool.mouseDragged(event(view, MouseEvent.MOUSE_DRAGGED, xy[i], xy[i+1]));
        tool.mouseReleased(event(view, MouseEvent.MOUSE_RELEASED, xy[xy.length-2], xy[xy.length-1]));
    }

    /** Returns the geometry the gesture added, after checking that undo takes the feature away. */
    private Geometry drawn(Runnable gesture) {
        int before = layer.getNumFeatures();
        gesture.run();
        assertEquals(before+1, layer.getNumFeatures());
        Feature f = null;
        for (java.util.Enumeration e = layer.getFeatures(); e.hasMoreElements(); )
            f = (Feature)e.nextElement();
        document.doUndo();
        assertEquals(before, layer.getNumFeatures());
        return f.getGeometry();
    }

    private Geometry drawn(Tool tool, int... xy) {
        return drawn(() -> drag(tool, view, xy));
    }

    /** Three-point gesture: drag P1 to P2, move to P3 and click there. */
    private Geometry drawn3(Tool tool) {
        return drawn(() -> {
            drag(tool, view, 100, 50, 140, 50);
            tool.mouseMoved(event(view, MouseEvent.MOUSE_MOVED, 120, 30));
            tool.mousePressed(event(view, MouseEvent.MOUSE_PRESSED, 120, 30));
            tool.mouseReleased(event(view, MouseEvent.MOUSE_RELEASED, 120, 30));
        });
    }

    @Test
    void eachToolAddsItsFeatureUndoably() {
        Path line = (Path)drawn(new LineTool(), 100, 50, 140, 30);
        assertEquals(new DPoint(40, 20), line.getHandlePoint(1));
        assertEquals(2, ((Path)drawn(new PolylineTool(), 100, 50, 140, 30)).npoints);
        assertEquals(3, ((Path)drawn(new FreehandTool(), 100, 50, 110, 50, 125, 50, 140, 50)).npoints);
        Geometry rect = drawn(new RectangleTool(), 100, 50, 140, 30);
        assertEquals(new DRectangle(0, 0, 40, 20), rect.getBounds2D());
        Geometry ellipse = drawn(new EllipseTool(), 100, 50, 140, 30);
        assertTrue(ellipse.contains(20, 10) && !ellipse.contains(1, 1));
        assertEquals(6, ((Path)drawn(new PolygonTool(), 100, 50, 140, 30)).npoints);
        DCircleCR cr = (DCircleCR)drawn(new CircleCRTool(), 100, 50, 130, 10);
        assertEquals(100, cr.getWidth(), 1e-9);
        DCircle2 c2 = (DCircle2)drawn(new Circle2Tool(), 100, 50, 140, 30);
        assertEquals(new DPoint(20, 10), c2.getReferencePoint());
        DCircle3 c3 = (DCircle3)drawn3(new Circle3Tool());
        assertEquals(new DPoint(20, 0), c3.getReferencePoint());
        DArc2D arc = (DArc2D)drawn3(new ArcTool());
        // From (0,0) through (40,0) to (20,20) about (20,0): three quarters of the circle.
        assertEquals(270, Math.abs(arc.getAngleExtent()), 1e-6);
        assertEquals(new DPoint(40, 20), drawn(new PointTool(), 100, 50, 140, 30));
    }
}
