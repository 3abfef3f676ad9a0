/*
 * Checks the map's feature kinds against a map view that draws into an off-screen 200 by 100 image
 * instead of the screen. setUp builds a fresh document for each test, with one style and one
 * active feature layer, and zooms so that one map unit is one pixel. paint forces a full redraw,
 * and inked looks for non-white pixels inside a box. The helpers paintHitAndMove and
 * doubleClickAndApply each empty the layer first, so one test can run them on several features in
 * turn. The remaining tests cover dragging a path point with the Select tool, joining chain arcs
 * into one path and splitting a path at the date line.
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each kind of feature paints on a map view, is found by a click on it, moves with a transform,
 * and its property dialog opens on a double-click with the Select tool and applies. Needs a
 * display (e.g. Xvfb).
 */
class FeaturesTest {
    MapApplication app;
    MapDocument document;
    FeatureLayer layer;
    MapView view;
    FeatureStyle style;

    /**
     * Builds a mouse event on the view with no modifier keys and a zero timestamp; clicks is the
     * click count, so 2 marks the second press of a double-click.
     */
    MouseEvent mouse(int id, int x, int y, int clicks) {
        return new MouseEvent(view, id, 0L, 0, x, y, clicks, false);
    }

    @BeforeEach
    void setUp() {
        app = TestApplication.get();
        document = new MapDocument(app, Units.METRES);
        document.getMap().setBackgroundColor(Color.white);
        style = new FeatureStyle("ink");
        style.setStrokePaint(Color.black);
        style.setFillPaint(Color.red);
        style.setTextPaint(Color.black);
        style.setSymbolPaint(Color.blue);
        document.getMap().addStyle(style);
        layer = new FeatureLayer("Features");
        document.getMap().addLayer(layer);
        document.getMap().setActiveLayer(layer);
        // The view paints into this image, so the tests draw nothing to a real screen; its 200 by
        // 100 size matches the view's size.
        final BufferedImage screen = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        view = new MapView(document, null, null, null) {
            public java.awt.Graphics getGraphics() {
                return screen.createGraphics();
            }
        };
        view.setSize(200, 100);
        // Keeps the scale bar out of the picture, so any ink on the white background comes from
        // features.
        view.setShowScaleBar(false);
        // map (x, y) lies at pixel (x + 100, 50 - y)
        view.zoomTo(new DRectangle(-100, -50, 200, 100));
    }

    /** Paints the view as after an edit: the edit's repaint request makes it draw the map anew. */
    BufferedImage paint() {
        document.getMap().repaint();
        return TestApplication.paint(view);
    }

    /** Whether any pixel inside r (pixels) is not white. */
    static boolean inked(BufferedImage image, Rectangle r) {
        // Clamps the box to the image, so a box grown past the edge reads no pixel outside it; the
        // alpha byte is masked off because only the colour counts against the white background.
        for (int y = Math.max(0, r.y); y < Math.min(image.getHeight(), r.y + r.height); y++)
            for (int x = Math.max(0, r.x); x < Math.min(image.getWidth(), r.x + r.width); x++)
                if ((image.getRGB(x, y) & 0xffffff) != 0xffffff)
                    return true;
        return false;
    }

    /** Paints f alone, clicks at pixel (x, y) on it, moves it 20 units right and paints again. */
    void paintHitAndMove(Feature f, int x, int y) {
        layer.removeAllFeatures();
        layer.addFeature(f);
        // For the square (-10,-10,20,20) this is the pixel box (90,40,20,20); growing it by 2 to
        // (88,38,24,24) leaves room for stroke width and antialiasing at the edges.
        Rectangle box = view.transform(f.getBounds());
        box.grow(2, 2);
        assertTrue(inked(paint(), box), f.getType() + " paints inside its bounds");
        assertSame(f, view.findFeature(x, y), f.getType() + " is found at its pixel");
        // Sixty pixels to the right is sixty map units away, clear of the features these tests
        // use; for example, pixel (170,50) is map (70,0).
        assertNull(view.findFeature(x + 60, y), f.getType() + " is not found away from it");
        double left = f.getBounds().getX();
        f.transform(AffineTransform.getTranslateInstance(20, 0), 0);
        assertEquals(left + 20, f.getBounds().getX(), 1e-6, f.getType() + " moves");
        // Twenty map units is twenty pixels at this zoom, which is why the pixel box and the click
        // point both shift by 20.
        box.translate(20, 0);
        assertTrue(inked(paint(), box), f.getType() + " paints where it moved");
        assertSame(f, view.findFeature(x + 20, y), f.getType() + " is found where it moved");
    }

    @Test
    void eachKindPaintsIsFoundAndMoves() {
        Path square = new Path(new DRectangle(-10, -10, 20, 20));
        // Pixel (110,50) is map (10,0), on the square's right edge.
        paintHitAndMove(new PathFeature(square, style), 110, 50);
        // Pixel (102,48) is map (2,2), just beside the text's anchor at the origin.
        paintHitAndMove(new TextFeature("Label", new DPoint(0, 0), style), 102, 48);
        TextFeature along = new TextFeature("Along the river", new DPoint(0, 0), style);
        along.setGeometry(new Path(new Line2D.Double(-40, 0, 40, 10)));
        // The path runs from (-40,0) to (40,10), so its midpoint is map (0,5), which is pixel
        // (100,45).
        paintHitAndMove(along, 100, 45);
        // Pixel (100,50) is the map origin, where the symbol sits.
        paintHitAndMove(new SymbolFeature(new DPoint(0, 0), style), 100, 50);
        // A new TYPE_INT_RGB image holds all-zero, that is black, pixels, so the image feature
        // inks its box.
        BufferedImage pic = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        paintHitAndMove(new ImageFeature(style, pic, null, new DRectangle(-10, -10, 20, 20)), 100, 50);
        CompoundFeature group = new CompoundFeature();
        group.addFeature(new PathFeature(new Path(new DRectangle(-10, -10, 20, 20)), style));
        group.addFeature(new SymbolFeature(new DPoint(15, 0), style));
        // The click at the origin lands inside the group's square, not on its symbol at (15,0).
        paintHitAndMove(group, 100, 50);
    }

    @Test
    void selectToolSelectsAPathPointAndItMoves() {
        // The second point (40,20) is pixel (140,30); the press grabs it, and the drag to pixel
        // (150,20), map (50,30), moves it by (10,10).
        Path path = new Path(new Line2D.Double(-40, 0, 40, 20));
        PathFeature f = new PathFeature(path, style);
        layer.addFeature(f);
        document.getMap().selectObject(f, true, true);
        Tool tool = new com.jhlabs.map.tool.SelectTool();
        tool.setView(view);
        tool.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 140, 30, 1));
        tool.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 150, 20, 1));
        tool.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 150, 20, 1));
        assertTrue(path.isSelected(1));
        assertEquals(1, path.countSelectedPoints());
        assertEquals(50, path.xpoints[1], 1e-6);
        assertEquals(30, path.ypoints[1], 1e-6);
        // The first point stays where it was, since only the grabbed point was selected and moved.
        assertEquals(-40, path.xpoints[0], 1e-6);
    }

    /**
     * Double-clicks pixel (x, y) with the Select tool; the property dialog that opens is edited
     * and closed with OK.
     */
    void doubleClickAndApply(Feature f, int x, int y, java.util.function.Consumer<java.awt.Window> edit) {
        layer.removeAllFeatures();
        layer.addFeature(f);
        // The answer is registered before the clicks, so it is ready when the double-click opens
        // the dialog.
        Dialogs.answer("OK", edit);
        Tool tool = new com.jhlabs.map.tool.SelectTool();
        tool.setView(view);
        TestApplication.perform(() -> {
            // A press and release with click count 1, followed by a pair with count 2, make up the
            // double-click the tool sees.
            tool.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y, 1));
            tool.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y, 1));
            tool.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y, 2));
            tool.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y, 2));
        });
    }

    @Test
    void doubleClickOpensThePropertyDialogAndItApplies(@org.junit.jupiter.api.io.TempDir java.io.File folder) throws Exception {
        FeatureStyle other = new FeatureStyle("other");
        document.getMap().addStyle(other);
        // Picks the other style in the first combo box of the dialog; each of the three dialogs is
        // checked for applying it.
        java.util.function.Consumer<java.awt.Window> pickOther = w -> TestApplication.find(w, javax.swing.JComboBox.class, null).setSelectedItem(other);
        Feature[] features = { new PathFeature(new Path(new DRectangle(-10, -10, 20, 20)), style),
            new SymbolFeature(new DPoint(0, 0), style), new TextFeature("Label", new DPoint(0, 0), style) };
        // Click pixels in pairs, with feature i at (xy[2i], xy[2i+1]): the square's right edge,
        // the origin for the symbol, and the spot beside the label's anchor.
        int[] xy = { 110, 50, 100, 50, 102, 48 };
        for (int i = 0; i < features.length; i++) {
            doubleClickAndApply(features[i], xy[2*i], xy[2*i+1], pickOther);
            assertSame(other, features[i].getActualStyle(), features[i].getType() + " dialog applies the chosen style");
        }

        java.io.File gif = new java.io.File(folder, "pic.gif");
        // A real 4 by 4 GIF is written to the temporary folder, so the URL typed into the dialog
        // points at a file that can be loaded.
        javax.imageio.ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "gif", gif);
        String url = gif.toURI().toString();
        // The feature starts with no image; only loading from the URL typed into the dialog can
        // give it one.
        ImageFeature image = new ImageFeature(style, null, null, new DRectangle(-10, -10, 20, 20));
        doubleClickAndApply(image, 100, 50, w -> TestApplication.find(w, javax.swing.JTextField.class, null).setText(url));
        assertEquals(url, image.getURL());
        assertNotNull(image.image, "the image at the new URL is loaded");
    }

    /** The segment types of an iterator, with a move or line written as its type and point, e.g. "M0,0". */
    static String segments(java.awt.geom.PathIterator pi) {
        StringBuilder s = new StringBuilder();
        double[] c = new double[6];
        // Coordinates are truncated to whole numbers, and any segment other than a move or a line
        // is written as its numeric type; the leading space of the first entry is trimmed at the
        // end.
        for (; !pi.isDone(); pi.next()) {
            int t = pi.currentSegment(c);
            s.append(t == java.awt.geom.PathIterator.SEG_MOVETO ? " M" : t == java.awt.geom.PathIterator.SEG_LINETO ? " L" : " " + t)
                .append((int)c[0]).append(',').append((int)c[1]);
        }
        return s.toString().trim();
    }

    @Test
    void chainJoinsItsArcsIntoOnePathThatStartsWithAMove() {
        Path[] arcs = { new Path(new Line2D.Double(0, 0, 10, 0)), new Path(new Line2D.Double(10, 10, 10, 0)) };
        Chain chain = new Chain();
        // The second arc is added with the flag set, and the expected path runs it backwards, from
        // (10,0) to (10,10).
        chain.addArc(0, arcs[0], false);
        chain.addArc(0, arcs[1], true);
        // The second arc starts with a line instead of a move, so the two arcs form one path even
        // though the joining point repeats.
        assertEquals("M0,0 L10,0 L10,0 L10,10", segments(chain.getPathIterator(null)));
        // A chain made from empty arrays must still accept arcs.
        Chain grown = new Chain(new Path[0], new boolean[0]);
        grown.addArc(0, arcs[0], false);
        assertEquals("M0,0 L10,0", segments(grown.getPathIterator(null)));
    }

    @Test
    void aPathSplitAtTheDateLineBreaksAtItsOwnContourStarts() {
        // contour A runs (-160,10) to (-150,10); contour B crosses the date line from (170,0) to (-170,0)
        Path path = new Path();
        // Contours begin at indices 0 and 3 of this five-point source path.
        path.moveTo(-160, 10);
        path.lineTo(-155, 10);
        path.lineTo(-150, 10);
        path.moveTo(170, 0);
        path.lineTo(-170, 0);
        PathFeature f = new PathFeature(path, style);
        // left part: A's end, the edge, B pinned to the edge from its start, then A from its start
        Path left = f.leftPath(path, f.wrapPoint(path, 0), 0);
        assertEquals(7, left.npoints);
        assertTrue(left.isContourStart(2), "B starts a new contour on the left");
        assertTrue(left.isContourStart(5), "and so does A");
        assertEquals(3, left.countContours());
        // right part: B, then A pinned to the edge from its start
        Path right = f.rightPath(path, f.wrapPoint(path, 0), 0);
        assertEquals(6, right.npoints);
        assertTrue(right.isContourStart(3), "A starts a new contour on the right");
        assertEquals(2, right.countContours(), "A is not broken after its first point");
    }
}
