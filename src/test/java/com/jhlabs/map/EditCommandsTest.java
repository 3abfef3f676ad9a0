/*
 * Drives the Edit menu's actions by name against a fresh map in each test. Each map holds one
 * layer with a line and a square. The test reads back the feature count, the selection and whether
 * actions are enabled. Model changes made directly by the test run on the event thread through
 * edt, as the actions do.
 */
package com.jhlabs.map;

import static com.jhlabs.map.TestApplication.action;
import static com.jhlabs.map.TestApplication.edt;
import static com.jhlabs.map.TestApplication.idle;
import static com.jhlabs.map.TestApplication.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.geom.Rectangle2D;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Edit menu: undo and redo, cut, copy, paste, clear, clear points, select all and none, and
 * duplicate, through the actions MapController and the config register. Needs a display.
 */
class EditCommandsTest {
    /**
     * Shared by every test; the map, layer and square fields are rebuilt before each test.
     */
    static MapApplication app;
    Map map;
    FeatureLayer layer;
    PathFeature square;

    @BeforeAll
    static void start() {
        app = TestApplication.get();
    }

    /** A new map with a layer holding a line and a square (five points, closed). */
    @BeforeEach
    void newMap() {
        // "new" opens a fresh document, which becomes current, so its map is the one taken below.
        run("new");
        edt(() -> {
            map = ((MapDocument)app.getCurrentDocument()).getMap();
            layer = new FeatureLayer("Drawing");
            map.addLayer(layer);
            map.setActiveLayer(layer);
            layer.addFeature(new PathFeature(new Path(new java.awt.geom.Line2D.Double(0, 0, 10, 0)), map.defaultStyle));
            // The square is added second, so it sits at index 1 until a feature is put in front of
            // it.
            layer.addFeature(square = new PathFeature(new Path(new Rectangle2D.Double(20, 20, 30, 30)), map.defaultStyle));
        });
        idle();
    }

    @Test
    void undoAndRedoToggleTheLastEdit() {
        run("selectAll");
        run("clear");
        assertEquals(0, layer.getNumFeatures());
        run("undo");
        assertEquals(2, layer.getNumFeatures());
        // Redo is enabled only after an undo, which is the state here.
        assertTrue(action("redo").isEnabled(), "an undone edit can be redone");
        run("redo");
        assertEquals(0, layer.getNumFeatures());
    }

    @Test
    void cutCopyAndPasteGoThroughTheClipboard() {
        run("selectAll");
        run("copy");
        assertTrue(action("paste").isEnabled());
        // Paste adds copies of the two copied features beside the originals: 2 + 2 = 4.
        run("paste");
        assertEquals(4, layer.getNumFeatures());
        run("selectAll");
        // Cut removes all four features and keeps them, so the paste afterwards brings back four.
        run("cut");
        assertEquals(0, layer.getNumFeatures());
        run("paste");
        assertEquals(4, layer.getNumFeatures(), "cut features can be pasted back");
    }

    @Test
    void clearPointsDeletesTheSelectedPoints() {
        // The point count is read on the event thread, together with the selection change, before
        // any point is deleted.
        int points = edt(() -> {
            map.selectObject(square, true, true);
            Path path = (Path)square.getGeometry();
            // Point 1 of the square's path is selected, so clearPoints removes just that point and
            // keeps the feature.
            path.selectPoint(1, true, true);
            return path.countPoints();
        });
        run("clearPoints");
        assertEquals(2, layer.getNumFeatures());
        assertEquals(points - 1, ((Path)square.getGeometry()).countPoints());
    }

    @Test
    void selectAllAndSelectNone() {
        run("selectAll");
        assertEquals(2, map.numSelected());
        // Clear is enabled only while something is selected, as the check after selectNone shows.
        assertTrue(action("clear").isEnabled());
        run("selectNone");
        assertEquals(0, map.numSelected());
        assertFalse(action("clear").isEnabled());
    }

    @Test
    void duplicateCopiesTheSelection() {
        edt(() -> map.selectObject(square, true, true));
        // Only the square is selected, so one copy is added: 2 + 1 = 3. Undo takes it away again.
        run("duplicate");
        assertEquals(3, layer.getNumFeatures());
        run("undo");
        assertEquals(2, layer.getNumFeatures());
    }

    @Test
    void insertFeaturePutsTheFeatureAtItsIndex() {
        PathFeature dot = new PathFeature(new Path(new java.awt.geom.Line2D.Double(5, 5, 6, 6)), map.defaultStyle);
        edt(() -> {
            // The insert runs between startTask and endTask on the task's map. Index 0 puts the
            // dot first, which shifts the line to 1 and the square to 2.
            AddRemoveTask task = new AddRemoveTask(map);
            task.startTask();
            task.insertFeature(layer, dot, 0);
            task.endTask();
        });
        assertEquals(3, layer.getNumFeatures());
        assertEquals(dot, layer.getContents().get(0), "the feature goes in front");
        assertEquals(square, layer.getContents().get(2));
    }
}
