/*
 * Checks what the viewport paints apart from the layers, and that a loaded online layer still
 * shows after printing. Code runs on the Swing event thread through the shared TestApplication
 * helpers edt and perform, and paint renders a view into an image whose pixels are compared. The
 * first test changes the index image and bounds of the shared current document. Its finally block
 * puts them back and closes the overview window, so later tests see that document as before.
 */
package com.jhlabs.map;

import static com.jhlabs.map.TestApplication.paint;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the viewport draws besides the layers: the map's index image behind the overview window,
 * the north arrow, and the selection highlight. Needs a display (e.g. Xvfb).
 */
class MapViewportTest {

    @Test
    void overviewShowsIndexImageAndViewsDrawNorthArrowAndSelection(@TempDir File folder) throws Exception {
        MapApplication app = TestApplication.get();
        MapDocument document = (MapDocument)app.getCurrentDocument();
        Map map = document.getMap();
        // A 40 by 20 image filled with magenta, so any map point covered by the index image should
        // read back as magenta.
        File file = TestApplication.gif(folder, "index.gif", 40, 20, Color.magenta);
        TestApplication.edt(() -> {
            // The index bounds span x -100..100 and y -50..50, the same rectangle the overview
            // zooms to below, so the image fills the overview.
            map.setIndexBounds(new DRectangle(-100, -50, 200, 100));
            map.setIndexImage(file.toURI().toURL());
        });
        try {
            // The action runs through perform so the window exists before document.overviewWindow
            // is read.
            TestApplication.perform(() -> document.getController().getAction("showOverview").actionPerformed(new ActionEvent(this, 0, "showOverview")));
            assertNotNull(document.overviewWindow, "the overview window opens");
            MapView overview = ((MapWindow)document.overviewWindow).getMapView();
            int rgb = TestApplication.edt(() -> {
                overview.zoomTo(new DRectangle(-100, -50, 200, 100));
                com.jhlabs.map.geom.DPoint corner = new com.jhlabs.map.geom.DPoint();
                // Map point (-95, 45) lies 5 units inside the x = -100 and y = 50 edges of the
                // bounds; transform turns it into the overview pixel to sample.
                overview.transform(new com.jhlabs.map.geom.DPoint(-95, 45), corner);
                return paint(overview).getRGB((int)corner.x, (int)corner.y);
            });
            assertEquals(Color.magenta.getRGB(), rgb, "the index image is its background");
        } finally {
            // Runs whether or not the assertions passed, clearing the index image and bounds so
            // later tests get the shared map without them.
            TestApplication.perform(() -> {
                if (document.overviewWindow != null)
                    document.overviewWindow.dispose();
                document.overviewWindow = null;
                map.setIndexImage(null);
                map.setIndexBounds(null);
            });
        }

        // A separate document with a white background, so unpainted pixels read 0xffffff and
        // anything drawn differs.
        MapDocument other = new MapDocument(app, Units.METRES);
        other.getMap().setBackgroundColor(Color.white);
        FeatureLayer layer = new FeatureLayer("Square");
        other.getMap().addLayer(layer);
        // The square covers x 40..60 and y -10..10; the 200 by 140 view shows a 200 by 140
        // rectangle, so one map unit is one pixel and the outline lands on pixels x 140..160, y
        // 60..80.
        PathFeature square = new PathFeature(new Path(new DRectangle(40, -10, 20, 20)), new FeatureStyle("ink"));
        layer.addFeature(square);
        MapView view = app.createMapView(other, null, null, null);
        view.setSize(200, 140);
        // The scale bar is turned off so it cannot cover the pixels sampled below.
        view.setShowScaleBar(false);
        view.getViewport().setShowNorth(true);
        view.zoomTo(new DRectangle(-100, -70, 200, 140));
        BufferedImage image = paint(view);
        // The mask drops alpha so only the RGB value, black here, is compared.
        assertEquals(0, image.getRGB(50, 100) & 0xffffff, "the north arrow's shaft");
        // Pixel (150, 70) is the centre of the square; it stays white because the ink style has no
        // fill.
        assertEquals(0xffffff, image.getRGB(150, 70) & 0xffffff, "inside the unfilled square");
        // Selecting the square makes the next paint draw it in the application's selection colour.
        other.getMap().selectObject(square, true, true);
        image = paint(view);
        // Pixel (160, 70) is on the right edge at mid-height; (140, 60) is the corner at map (40,
        // 10), where a grab handle sits.
        assertEquals(app.getSelectionColor().getRGB(), image.getRGB(160, 70), "the selected square is highlighted");
        assertEquals(app.getSelectionColor().getRGB(), image.getRGB(140, 60), "with grab handles");
    }

    @Test
    void aNewViewportHasAFiniteScale() {
        MapApplication app = TestApplication.get();
        MapViewport viewport = new MapViewport(new MapDocument(app, Units.METRES), null, null);
        // The expected value is 80 divided by the screen's dots per inch, times 0.0254 metres per
        // inch; on a 96 dpi screen that is 80 / 96 * 0.0254 ≈ 0.02117.
        assertEquals(80.0 / java.awt.Toolkit.getDefaultToolkit().getScreenResolution() * 0.0254, viewport.getScale(), 1e-12);
    }

    @Test
    void aViewShowsItsLoadedLayersAgainAfterPrinting() {
        MapApplication app = TestApplication.get();
        MapDocument document = new MapDocument(app, Units.METRES);
        document.getMap().setBackgroundColor(Color.white);
        FeatureStyle ink = new FeatureStyle("ink");
        ink.setFillPaint(Color.red);
        // an online layer that holds its square only while loaded
        FeatureLayer layer = new FeatureLayer("Loaded") {
            // Each reload empties the layer and adds one red 20 by 20 square at the origin, so
            // repeated loads never stack squares.
            public void reload(Map map, java.awt.geom.Rectangle2D r, MapPainter view, com.jhlabs.app.StatusDisplay status) {
                removeAllFeatures();
                addFeature(new PathFeature(new Path(new DRectangle(-10, -10, 20, 20)), ink));
            }
            // Unloading empties the layer, so the square exists only between a reload and an
            // unload.
            public void unload() {
                removeAllFeatures();
            }
        };
        // The layer starts empty, so the red pixel checked below can only come from reload being
        // called for this online layer.
        layer.setOnline(true);
        document.getMap().addLayer(layer);
        MapView view = app.createMapView(document, null, null, null);
        view.setSize(200, 140);
        view.setShowScaleBar(false);
        view.zoomTo(new DRectangle(-100, -70, 200, 140));
        // Pixel (100, 70) is the view's centre, inside the square at the origin; the mask keeps
        // only RGB.
        assertEquals(0xff0000, paint(view).getRGB(100, 70) & 0xffffff, "the loaded square shows");
        BufferedImage page = new BufferedImage(200, 140, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = page.createGraphics();
        // The page has the view's size, so the square is checked at the same pixel as on screen.
        view.getViewport().printMap(g, null);
        g.dispose();
        assertEquals(0xff0000, page.getRGB(100, 70) & 0xffffff, "and prints");
        // After printing, repainting must still show the square; painting the layer emptied would
        // leave white here.
        view.repaintMap();
        assertEquals(0xff0000, paint(view).getRGB(100, 70) & 0xffffff, "and shows again after printing");
    }
}
