/*
 * Runs each Modify task through the document's doTask on a layer of simple shapes, then checks the
 * result and that doUndo restores the layer. Every test gets a new document with a single "Shapes"
 * layer. The add helper turns a point into a SymbolFeature and any other geometry into a
 * PathFeature, appends it to the layer and optionally selects it, so the tasks act on the
 * selection. features() snapshots the layer's feature order into a list for comparison.
 */
package com.jhlabs.map.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapDocument;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.SymbolFeature;
import com.jhlabs.map.TestApplication;
import com.jhlabs.map.Units;
import com.jhlabs.map.geom.DCircleCR;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Geometry;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Modify actions' tasks on features selected in a map document: result and undo.
 * Needs a display (e.g. Xvfb) for the application.
 */
class ModifyActionsTest {
    MapDocument document;
    Map map;
    FeatureLayer layer;

    @BeforeEach
    void setUp() {
        MapApplication app = TestApplication.get();
        document = new MapDocument(app, Units.METRES);
        map = document.getMap();
        layer = new FeatureLayer("Shapes");
        map.addLayer(layer);
    }

    private Feature add(Geometry g, boolean select) {
        // A DPoint gets a symbol feature and any other geometry gets a path feature, each with its
        // own new style.
        Feature f = g instanceof DPoint ? new SymbolFeature((DPoint)g, new FeatureStyle())
            : new PathFeature(g, new FeatureStyle());
        layer.addFeature(f);
        if (select)
            map.selectObject(f, true, false);
        return f;
    }

    private static Path rect(double x, double y, double w, double h) {
        return new Path(new Rectangle2D.Double(x, y, w, h));
    }

    private List<Object> features() {
        // The copy is taken at call time, so later tasks do not change a list already compared.
        return new ArrayList<Object>(Collections.list(layer.getFeatures()));
    }

    @Test
    void bringToFrontReordersLayerAndUndoes() {
        Feature a = add(rect(0, 0, 1, 1), true), b = add(rect(2, 0, 1, 1), false), c = add(rect(4, 0, 1, 1), false);
        document.doTask(new ArrangeTask(map, ArrangeAction.BRING_TO_FRONT));
        // Bringing a to the front moves it to the end of the layer's order.
        assertEquals(List.of(b, c, a), features());
        document.doUndo();
        assertEquals(List.of(a, b, c), features());
    }

    @Test
    void subtractReplacesSelectionWithDifferenceAndUndoes() {
        // a covers x 0 to 10, and b covers x 5 to 15 over a taller y range, so a minus b is x 0 to
        // 5. Undo must bring back both originals in their order.
        Feature a = add(rect(0, 0, 10, 10), true), b = add(rect(5, -5, 10, 20), true);
        document.doTask(new CombineTask(map, CombineTask.SUBTRACT));
        assertEquals(1, layer.getNumFeatures());
        Rectangle2D r = ((Feature)features().get(0)).getGeometry().getBounds2D();
        assertEquals(0, r.getMinX(), 1e-6);
        assertEquals(5, r.getMaxX(), 1e-6);
        document.doUndo();
        assertEquals(List.of(a, b), features());
    }

    @Test
    void joinMakesOnePathAndUndoes() {
        add(new Path(new Line2D.Double(0, 0, 10, 0)), true);
        add(new Path(new Line2D.Double(10, 5, 20, 5)), true);
        // The two lines do not touch, (10,0) and (10,5), yet the join yields one contour reaching
        // x 20.
        document.doTask(new JoinTask(map, false));
        assertEquals(1, layer.getNumFeatures());
        Path joined = (Path)((Feature)features().get(0)).getGeometry();
        assertEquals(1, joined.countContours());
        assertEquals(20, joined.getBounds2D().getMaxX(), 1e-6);
        document.doUndo();
        assertEquals(2, layer.getNumFeatures());
    }

    @Test
    void separateSplitsContoursAndUndoes() {
        Path two = rect(0, 0, 1, 1);
        two.append(new Rectangle2D.Double(5, 5, 1, 1), false);
        add(two, true);
        Feature point = add(new DPoint(3, 3), true);
        // The two-rectangle path splits into two features. The selected point stays as it is, so 3
        // features remain, and undo returns to 2.
        document.doTask(new SeparateTask(map));
        assertEquals(3, layer.getNumFeatures());
        assertTrue(features().contains(point), "a selected point is no path and stays");
        document.doUndo();
        assertEquals(2, layer.getNumFeatures());
    }

    @Test
    void bufferAddsZoneAroundPointAndUndoes() {
        add(new DPoint(3, 4), true);
        document.doTask(new BufferAction.BufferTask(new BufferAction(), map, 2));
        assertEquals(2, layer.getNumFeatures());
        Geometry zone = ((Feature)features().get(1)).getGeometry();
        // The zone around (3,4) has radius 2. Point (4.5,4) is 1.5 away and inside, while (5.5,4)
        // is 2.5 away and outside. The zone is appended after the point.
        assertTrue(zone.contains(4.5, 4) && !zone.contains(5.5, 4));
        document.doUndo();
        assertEquals(1, layer.getNumFeatures());
    }

    @Test
    void alignMovesOthersToFirstAndUndoes() {
        add(rect(10, 0, 5, 5), true);
        Feature b = add(rect(0, 20, 2, 2), true);
        // The first selected shape is the reference, with left 10 and bottom at min y 0. b moves
        // from (0,20) to (10,0).
        document.doTask(new AlignTask(map, AlignAction.ALIGN_LEFT | AlignAction.ALIGN_BOTTOM));
        assertEquals(10, b.getBounds().getMinX(), 1e-6);
        assertEquals(0, b.getBounds().getMinY(), 1e-6);
        document.doUndo();
        assertEquals(0, b.getBounds().getMinX(), 1e-6);
    }

    @Test
    void simplifyTurnsCircleIntoPathAndUndoes() {
        Feature f = add(new DCircleCR(0, 0, 5), true);
        document.doTask(new SimplifyAction.SimplifyTask(new SimplifyAction(), map));
        // The same feature object gets a Path in place of its circle, and undo puts the DCircleCR
        // back.
        assertTrue(f.getGeometry() instanceof Path);
        document.doUndo();
        assertTrue(f.getGeometry() instanceof DCircleCR);
    }
}
