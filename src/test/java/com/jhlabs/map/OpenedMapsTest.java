/*
 * Saves a one-layer map to a file, opens it through the application and checks that the opened
 * document's active layer is one of its own layers. It also checks that Select All and Clear then
 * work on it, and that a map made from the World.jmv template gets its Graticule layer as active
 * layer. map() reads the current document on every call, so it follows whichever document was
 * opened last.
 */
package com.jhlabs.map;

import static com.jhlabs.map.TestApplication.layer;
import static com.jhlabs.map.TestApplication.menuItem;
import static com.jhlabs.map.TestApplication.perform;
import static com.jhlabs.map.TestApplication.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.geom.Line2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Maps made from a file by File > Open (after its file chooser) and New from Template: their
 * active layer is one of their own layers. Needs a display (e.g. Xvfb).
 */
class OpenedMapsTest {
    @TempDir
    File folder;

    static Map map() {
        return ((MapDocument)TestApplication.get().getCurrentDocument()).getMap();
    }

    @Test
    void openedMapsWorkOnTheirOwnLayers() throws Exception {
        Map saved = new Map();
        FeatureLayer roads = new FeatureLayer("Roads");
        saved.addLayer(roads);
        // One line feature, so selecting all in the opened map should select exactly one object.
        roads.addFeature(new PathFeature(new Path(new Line2D.Double(0, 0, 10, 0)), saved.defaultStyle));
        File file = new File(folder, "roads.jmv");
        try (OutputStream out = new FileOutputStream(file)) {
            // MapWriter writes the map to the file, which doOpen then reads back as a new
            // document.
            new MapWriter().exportData(TestApplication.params(saved, null, out));
        }
        perform(() -> TestApplication.get().doOpen(file));
        assertTrue(map().getLayers().contains(map().getActiveLayer()));
        run("selectAll");
        assertEquals(1, map().numSelected());
        JMenuBar bar = TestApplication.get().getCurrentDocumentWindow().getMenuBar();
        // With one object selected, Clear in this window's menu bar should be enabled.
        assertTrue(menuItem(bar, "Clear").isEnabled());

        // doClick(0) presses the template item with no press delay.
        perform(() -> menuItem(bar, "World.jmv").doClick(0));
        assertSame(layer(map(), "Graticule"), map().getActiveLayer(), "New from Template");
    }
}
