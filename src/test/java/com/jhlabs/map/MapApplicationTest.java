package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.geom.Line2D;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the application (needs a display, e.g. Xvfb), saves a map through the document controller
 * and opens it again.
 */
class MapApplicationTest {

    @TempDir
    File folder;

    @Test
    void startSaveAndOpenMap() throws Exception {
        MapApplication app = new MapApplication(new String[0]);
        MapDocument document = (MapDocument)app.getCurrentDocument();
        assertNotNull(document, "the start opens an empty map");

        FeatureLayer layer = new FeatureLayer("Roads");
        document.getMap().addLayer(layer);
        layer.addFeature(new PathFeature(new Path(new Line2D.Double(0, 0, 100, 50)), document.getMap().defaultStyle));
        File file = new File(folder, "roads.jmv");
        document.setFile(file);
        assertTrue(document.getController().doSave(document));
        assertTrue(Files.size(file.toPath()) > 0);

        app.doOpen(file);
        MapDocument opened = (MapDocument)app.getCurrentDocument();
        assertNotSame(document, opened);
        assertEquals(file, opened.getFile());
        Layer found = null;
        for (Enumeration e = opened.getMap().getLayerEnumeration(); e.hasMoreElements(); ) {
            Layer l = (Layer)e.nextElement();
            if ("Roads".equals(l.getName()))
                found = l;
        }
        assertNotNull(found, "the saved layer is read back");
        assertEquals(1, found.getNumFeatures());
        assertTrue(found.getFeatures().nextElement() instanceof PathFeature);
    }
}
