/*
 * Each test builds a fresh map document with a white background, adds layers, makes a map view of
 * a given pixel size zoomed to a map rectangle, paints it into an image and reads single pixels.
 * Unpainted pixels therefore read 0xffffff, which lets a test tell whether a layer drew at a
 * point. The view helper must run before paint, because paint uses the view field that it sets.
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.app.Validatable;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;
import com.jhlabs.map.layer.GridLayer;
import com.jhlabs.map.layer.MaskLayer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The layer base (scale range, opacity, composite rule, online reload on pan and zoom), the
 * built-in grid layer with its customizer, the mask layer and the image layer, painted through a
 * map view. Needs a display (e.g. Xvfb).
 */
class LayersTest {
    MapApplication app;
    MapDocument document;
    Map map;
    MapView view;

    @BeforeEach
    void setUp() {
        app = TestApplication.get();
        document = new MapDocument(app, Units.METRES);
        map = document.getMap();
        map.setBackgroundColor(Color.white);
    }

    /** A view of w x h pixels showing the map rectangle r. */
    void view(int w, int h, DRectangle r) {
        // A new view is made on each call, bound to this test's own document.
        view = app.createMapView(document, null, null, null);
        view.setSize(w, h);
        view.setShowScaleBar(false);
        view.zoomTo(r);
    }

    BufferedImage paint() {
        map.repaint();
        return TestApplication.paint(view);
    }

    static int rgb(BufferedImage image, int x, int y) {
        // Masks off the alpha byte so pixels compare as plain 0xRRGGBB values.
        return image.getRGB(x, y) & 0xffffff;
    }

    @Test
    void scaleRangeOpacityAndCompositeRuleApply() {
        FeatureStyle red = new FeatureStyle("red");
        red.setStrokePaint(null);
        red.setFillPaint(Color.red);
        FeatureLayer layer = new FeatureLayer("Square");
        map.addLayer(layer);
        layer.addFeature(new PathFeature(new Path(new DRectangle(-20, -20, 40, 40)), red));
        // map (x, y) lies at pixel (x + 100, 50 - y)
        view(200, 100, new DRectangle(-100, -50, 200, 100));
        // Pixel (100, 50) is map (0, 0), the centre of the red square that spans -20 to 20.
        assertEquals(0xff0000, rgb(paint(), 100, 50));

        double scale = view.getScale();
        // With the minimum at twice the current scale, the view lies below the range; with scale/2
        // to scale/1.5, the current scale lies above the maximum; with scale/2 to scale*2, it lies
        // inside.
        layer.setMinScale(scale * 2);
        assertEquals(0xffffff, rgb(paint(), 100, 50), "hidden below its minimum scale");
        layer.setMinScale(scale / 2);
        layer.setMaxScale(scale / 1.5);
        assertEquals(0xffffff, rgb(paint(), 100, 50), "hidden above its maximum scale");
        layer.setMaxScale(scale * 2);
        assertEquals(0xff0000, rgb(paint(), 100, 50), "shown within its scale range");

        layer.setOpacity(0.5f);
        Color c = new Color(rgb(paint(), 100, 50));
        assertEquals(255, c.getRed());
        // Half-opaque red over white gives red 255 and green 0.5 × 255 = 127.5, which is accepted
        // within 3 of 128.
        assertTrue(Math.abs(c.getGreen() - 128) < 3, "half opacity blends with the white page: " + c);

        layer.setOpacity(1);
        // DST_OVER draws the layer underneath what is already painted, so the opaque white page
        // covers it.
        layer.setComposite(AlphaComposite.DST_OVER);
        assertEquals(0xffffff, rgb(paint(), 100, 50), "drawn behind the opaque page");
    }

    @Test
    void onlineMaskLayerIsRebuiltOnPanAndZoom() {
        map.setCoordinateSystem(CoordinateSystem.LAT_LONG);
        FeatureStyle green = new FeatureStyle("green");
        green.setFillPaint(Color.green);
        MaskLayer mask = new MaskLayer();
        mask.setStyle(green);
        map.addLayer(mask);
        // the whole world in the middle half of the view
        view(400, 200, new DRectangle(-360, -180, 720, 360));
        BufferedImage image = paint();
        // With 720 units across 400 pixels, each pixel is 1.8 units, so longitudes -180 to 180
        // fill pixels 100 to 300, and pixel 40 is longitude -288.
        assertEquals(0x00ff00, rgb(image, 200, 100), "the globe is masked");
        assertEquals(0xffffff, rgb(image, 40, 100), "outside the globe is not");
        // pan half the view east: the globe moves to the left half
        view.translateBy(100, 0, true);
        image = paint();
        // After the pan the globe fills pixels 0 to 200, so pixel 40 lies on it and pixel 300 does
        // not.
        assertEquals(0x00ff00, rgb(image, 40, 100), "after a pan the mask follows the globe");
        assertEquals(0xffffff, rgb(image, 300, 100));
        // zoom in about the date line: east of it is off the globe
        view.zoomBy(4, true);
        image = paint();
        // The view centre, pixel 200, is now longitude 180; zooming in by 4 gives 0.45 units a
        // pixel and a span of 90 to 270, so pixel 5 is at 92.25, on the globe, and pixel 395 is at
        // 267.75, off it.
        assertEquals(0x00ff00, rgb(image, 5, 100), "after a zoom the mask is rebuilt");
        assertEquals(0xffffff, rgb(image, 395, 100));
    }

    @Test
    void gridLayerFromItsTypeDrawsAtTheCustomizersSpacing() throws Exception {
        LayerType type = null;
        // Picks the layer type by its display name; if no type matches, type stays null and
        // createLayer fails.
        for (Object o : app.getLayerTypes())
            if ("Grid Layer".equals(o.toString()))
                type = (LayerType)o;
        FeatureLayer far = new FeatureLayer("Far");
        map.addLayer(far);
        // This far feature sets the map bounds to 500, 500, 10, 10, which the last check expects
        // the grid to leave unchanged.
        far.addFeature(new PathFeature(new Path(new DRectangle(500, 500, 10, 10)), map.getDefaultStyle()));
        GridLayer grid = (GridLayer)type.createLayer(app);
        map.addLayer(grid);
        Component customizer = grid.getCustomizer();
        java.util.List<JTextComponent> fields = Dialogs.findAll((java.awt.Container)customizer, JTextComponent.class);
        // The first two text components take the x and y spacing, as the asserts below confirm;
        // the check box is simply cleared.
        fields.get(0).setText("20");
        fields.get(1).setText("50");
        TestApplication.find((java.awt.Container)customizer, JCheckBox.class, null).setSelected(false);
        ((Validatable)customizer).applyChanges();
        assertEquals(20, grid.getXGrid());
        assertEquals(50, grid.getYGrid());

        view(200, 100, new DRectangle(-100, -50, 200, 100));
        BufferedImage image = paint();
        // vertical lines every 20 units, horizontal ones every 50
        assertTrue(rgb(image, 140, 20) != 0xffffff, "line at x = 40");
        assertTrue(rgb(image, 60, 20) != 0xffffff, "line at x = -40");
        assertEquals(0xffffff, rgb(image, 130, 20), "no line at x = 30");
        assertTrue(rgb(image, 130, 50) != 0xffffff, "line at y = 0");
        assertEquals(0xffffff, rgb(image, 130, 75), "no line at y = -25");
        assertEquals(new DRectangle(500, 500, 10, 10), map.getBounds(), "a grid without extent adds no bounds");
    }

    @Test
    void imageLayerDrawsItsTilesWhereTheyLie() {
        BufferedImage blue = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = blue.createGraphics();
        g.setColor(Color.blue);
        g.fillRect(0, 0, 4, 4);
        g.dispose();
        ImageLayer layer = new ImageLayer(null, "Tiles", null);
        layer.addTile(blue, new DRectangle(10, 10, 20, 20));
        map.addLayer(layer);
        view(200, 100, new DRectangle(-100, -50, 200, 100));
        BufferedImage image = paint();
        // Pixel (120, 20) is map (20, 30), on the top edge of the tile that spans 10 to 30; pixel
        // (80, 20) is map x = -20, left of the tile.
        assertEquals(0x0000ff, rgb(image, 120, 20));
        assertEquals(0xffffff, rgb(image, 80, 20));
        assertEquals(MapMath.WORLD_BOUNDS, layer.getBounds());
        // Checks that adding a tile did not change the shared WORLD_BOUNDS object, which the
        // layer's bounds equal.
        assertEquals(new DRectangle(-180, -90, 360, 180), MapMath.WORLD_BOUNDS, "the shared world bounds stay as they are");
    }

    /** An image layer with plain or double rectangle bounds and tiles is serialized and read back. */
    @Test
    void imageLayerWithRectangleBoundsAndTilesIsReadBack() throws Exception {
        ImageLayer layer = new ImageLayer(null, "Tiles", null);
        // Integer Rectangle bounds and a Rectangle2D.Double tile must both come back with the same
        // values after the round trip through object streams.
        layer.setBounds(new java.awt.Rectangle(0, 0, 10, 20));
        layer.addTile(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), new java.awt.geom.Rectangle2D.Double(1, 2, 3, 4));
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(layer);
        }
        ImageLayer read = (ImageLayer)new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(new java.awt.Rectangle(0, 0, 10, 20), read.getBounds());
        assertEquals(new java.awt.geom.Rectangle2D.Double(1, 2, 3, 4), ((ImageLayer.Tile)read.getTiles().get(0)).bounds);
    }
}
