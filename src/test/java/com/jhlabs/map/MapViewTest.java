package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class MapViewTest {

    /** A path feature on a feature layer is painted by the view where the view transform puts it. */
    @Test
    void paintsPathFeatureAtItsViewPosition() {
        MapApplication app = TestApplication.get();
        MapDocument document = new MapDocument(app, Units.METRES);
        Map map = document.getMap();
        FeatureStyle style = new FeatureStyle();
        style.setStrokePaint(Color.red);
        style.setLineWidth(3);
        FeatureLayer layer = new FeatureLayer("Roads");
        map.addLayer(layer);
        layer.addFeature(new PathFeature(new Path(new Line2D.Double(-50, 20, 50, 20)), style));

        MapView view = app.createMapView(document, null, null, null);
        view.setSize(200, 100);
        view.setShowScaleBar(false);
        // Scale 1, centred on the origin: map (x, y) lands on pixel (x + 100, 50 - y).
        view.zoomTo(new DRectangle(-100, -50, 200, 100));

        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        view.paint(g);
        g.dispose();

        assertEquals(Color.red.getRGB(), image.getRGB(100, 30));
        assertEquals(Color.red.getRGB(), image.getRGB(60, 30));
        assertEquals(map.getBackgroundColor().getRGB(), image.getRGB(100, 70));
        assertEquals(map.getBackgroundColor().getRGB(), image.getRGB(170, 30));
    }
}
