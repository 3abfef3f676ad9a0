/*
 * Drives the File menu through one shared application: run is given action names such as "new" and
 * "save", perform runs a block of steps, Dialogs.answer supplies the button for the next dialog,
 * and windows lists the open document windows. The application and its windows persist across
 * tests, so each test starts from run("new") or savedMap and reads the current document and window
 * afresh through document() and window(). savedMap leaves a saved map with a two-path layer to
 * open, import, export or print, and closeAll winds the application back to one empty window. The
 * save-failure and overview-bounds tests put back the changed flag and the system property they
 * alter, so later tests are not affected.
 */
package com.jhlabs.map;

import static com.jhlabs.map.TestApplication.layer;
import static com.jhlabs.map.TestApplication.menuItem;
import static com.jhlabs.map.TestApplication.perform;
import static com.jhlabs.map.TestApplication.run;
import static com.jhlabs.map.TestApplication.windows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.app.DocumentWindow;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The File menu: new, open (map, HTML, recent, drop), templates, close, save, revert, import,
 * export, print and print area, through the actions MapController and the application register.
 * Needs a display (e.g. Xvfb).
 */
class FileCommandsTest {
    static MapApplication app;

    @TempDir
    File folder;

    @BeforeAll
    static void start() {
        // One application serves every test of the class, so windows and documents left by one
        // test are still there for the next.
        app = TestApplication.get();
    }

    static MapDocument document() {
        return (MapDocument)app.getCurrentDocument();
    }

    static MapWindow window() {
        return (MapWindow)app.getCurrentDocumentWindow();
    }

    static int numFeatures(Map map) {
        // Sums the features over every layer of the map; an empty map gives zero.
        int n = 0;
        for (Enumeration e = map.getLayerEnumeration(); e.hasMoreElements(); )
            n += ((Layer)e.nextElement()).getNumFeatures();
        return n;
    }

    /** A new map with a layer of two paths, saved to a file of this name. */
    File savedMap(String name) {
        run("new");
        File file = new File(folder, name);
        // The layer, its two crossing paths and the file are all set before "save" runs, so the
        // save has this file to write to.
        perform(() -> {
            MapDocument document = document();
            FeatureLayer layer = new FeatureLayer("Roads");
            document.getMap().addLayer(layer);
            layer.addFeature(new PathFeature(new Path(new Line2D.Double(0, 0, 100, 50)), document.getMap().defaultStyle));
            layer.addFeature(new PathFeature(new Path(new Line2D.Double(0, 50, 100, 0)), document.getMap().defaultStyle));
            document.setFile(file);
        });
        run("save");
        return file;
    }

    /** Closes every window without saving: the last one stays with a new reusable map. */
    static void closeAll() {
        // Stops once a single window with an empty map remains, or after 50 closes, so a close
        // that keeps its window cannot loop forever.
        for (int i = 0; i < 50 && (windows().size() > 1 || numFeatures(document().getMap()) > 0); i++) {
            DocumentWindow w = windows().get(windows().size() - 1);
            perform(() -> {
                // Activating w makes it the window the close acts on, and clearing its changed
                // flag means the close asks nothing about saving.
                app.activateWindow(w);
                w.getDocument().setChanged(false);
            });
            run("close");
        }
    }

    @Test
    void closingTheLastWindowKeepsItForTheNextOpen() throws Exception {
        File file = savedMap("roads.jmv");
        closeAll();
        MapWindow last = window();
        assertEquals(1, windows().size());
        assertEquals(0, numFeatures(document().getMap()));
        assertTrue(last.getJFrame().isDisplayable(), "the last window stays open");

        // Opening into the last, empty window must reuse that window instead of adding a second
        // one.
        perform(() -> app.doOpen(file));
        assertEquals(1, windows().size(), "the empty window is reused");
        assertSame(last, window());
        assertEquals(file, document().getFile());
        assertEquals(2, numFeatures(document().getMap()));
    }

    @Test
    void newMakesAnEmptyMap() {
        savedMap("first.jmv");
        MapDocument before = document();
        int n = windows().size();
        // The current map has two features, so new opens another window instead of replacing it.
        run("new");
        assertNotSame(before, document());
        assertEquals(0, numFeatures(document().getMap()));
        assertNull(document().getFile());
        assertEquals(n + 1, windows().size(), "a map with layers keeps its window");
    }

    @Test
    void aSaveThatCannotWriteTheFileKeepsTheMapChanged() {
        run("new");
        perform(() -> {
            // The missing subfolder does not exist, so the save cannot create the file.
            document().setFile(new File(folder, "missing/roads.jmv"));
            document().setChanged(true);
        });
        // Answers with OK the dialog that the failed save brings up.
        Dialogs.answer("OK", null);
        run("save");
        assertTrue(document().isChanged(), "the edits are still unsaved");
        // Clears the flag again, so later closes in other tests are not asked to save this map.
        perform(() -> document().setChanged(false));
    }

    @Test
    void newMapWithTooFewOverviewBoundsHasNone() {
        // Three numbers are too few to make bounds, so the new map is expected to get no index
        // bounds.
        System.setProperty("map.overview.bounds", "10 20 30");
        try {
            run("new");
            assertNull(document().getMap().getIndexBounds());
        } finally {
            // Cleared in finally, so later new maps are unaffected even if the assertion fails.
            System.clearProperty("map.overview.bounds");
        }
    }

    @Test
    void saveAsGzipAndRevertReadsTheFileAgain() throws Exception {
        File file = savedMap("roads.jmv.gz");
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // 0x1f8b is the two-byte magic number that begins every gzip stream, read here as one
            // big-endian short.
            assertEquals(0x1f8b, in.readUnsignedShort(), "a .gz name is written with gzip");
        }
        Layer layer = layer(document().getMap(), "Roads");
        // Adding a third path through a task marks the map changed, and that change is what revert
        // then throws away.
        perform(() -> document().doTask(new NewFeatureTask(document().getMap(), layer,
                new PathFeature(new Path(new Line2D.Double(5, 5, 9, 9)), document().getMap().defaultStyle), "Path")));
        assertEquals(3, numFeatures(document().getMap()));

        // Yes answers the question revert asks before it discards the edits.
        Dialogs.answer("Yes", null);
        run("revert");
        assertEquals(2, numFeatures(document().getMap()), "revert reads the saved file");
        assertFalse(document().isChanged());
        // The view must show the reloaded map, not the map that the revert replaced.
        assertSame(document().getMap(), window().getMapView().getMap());
    }

    @Test
    void openShowsHtmlFilesInTheHtmlWindow() throws Exception {
        File page = new File(folder, "page.html");
        Files.writeString(page.toPath(), "<html><body>Hello</body></html>");
        int windows = windows().size();
        perform(() -> app.doOpen(page));
        HTMLWindow html = null;
        // The HTML window is not a document window, so it is looked for among all showing AWT
        // windows.
        for (Window w : Window.getWindows())
            if (w instanceof HTMLWindow && w.isShowing())
                html = (HTMLWindow)w;
        assertNotNull(html);
        assertEquals(windows, windows().size(), "no map window is made");
        perform(html::dispose);
    }

    @Test
    void recentDocumentsMenuOpensTheFile() throws Exception {
        File file = savedMap("recent.jmv");
        // Opening the file again puts it first in the recent menu, labelled with its path.
        perform(() -> app.doOpen(file));
        JMenu recent = window().getRecentMenu();
        assertEquals(file.getPath(), recent.getItem(0).getText());
        MapDocument before = document();
        // Choosing the entry opens the file as a new document, different from the one already
        // open.
        perform(() -> recent.getItem(0).doClick(0));
        assertNotSame(before, document());
        assertEquals(file, document().getFile());
    }

    @Test
    void droppedFilesAreImportedIntoTheMap() throws Exception {
        File file = savedMap("dropped.jmv");
        run("new");
        // Offers the saved file as a Java file list, the flavour carried by a file dragged from
        // the desktop.
        final Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return flavor.isFlavorJavaFileListType();
            }

            public Object getTransferData(DataFlavor flavor) {
                return Collections.singletonList(file);
            }
        };
        DropTarget target = window().getMapView().getDropTarget();
        // The event subclass hands over the transferable directly and ignores the accept and
        // completion calls, so the drop runs without a real drag session.
        perform(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(10, 10),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() {
                return files;
            }

            public DataFlavor[] getCurrentDataFlavors() {
                return files.getTransferDataFlavors();
            }

            public void acceptDrop(int action) {
            }

            public void dropComplete(boolean success) {
            }
        }));
        // Both paths of the dropped map end up in the new map.
        assertEquals(2, numFeatures(document().getMap()));
    }

    @Test
    void templateMenuMakesAMapFromTheTemplate() {
        run("new");
        MapDocument before = document();
        // Searches the menu bar for an item named after the template's file.
        JMenuItem item = menuItem(window().getMenuBar(), "World.jmv");
        assertNotNull(item, "the shipped template is in the templates menu");
        perform(() -> item.doClick(0));
        assertNotSame(before, document());
        assertNull(document().getFile(), "the template file itself is not the document's file");
        // The new map has the template's Graticule layer.
        assertNotNull(layer(document().getMap(), "Graticule"));
    }

    @Test
    void closeAsksToSaveAChangedMap() throws Exception {
        run("new");
        MapWindow w = window();
        perform(() -> document().setChanged(true));
        // Cancel answers the save question, so the window stays open and the map stays changed.
        Dialogs.answer("Cancel", null);
        run("close");
        assertTrue(windows().contains(w), "Cancel keeps the window");
        Dialogs.answer("Don't Save", null);
        run("close");
        // Don't Save either closes the window or, when it was the last one, leaves it with a new
        // empty map, which closeAll relies on.
        assertTrue(!windows().contains(w) || numFeatures(document().getMap()) == 0);
        assertFalse(document().isChanged());
    }

    @Test
    void importAndImportURLReadGzipFiles() throws Exception {
        File gz = savedMap("roads.jmv.gz");
        // The copy has no .gz in its name, so import must recognise gzip from the file's first
        // bytes.
        File hidden = new File(folder, "hidden.jmv");
        Files.copy(gz.toPath(), hidden.toPath());
        run("new");
        // Sets the import dialog's file chooser to the hidden copy before it is confirmed with
        // Open.
        Dialogs.answer("Open", w -> TestApplication.find(w, JFileChooser.class, null).setSelectedFile(hidden));
        run("import");
        assertEquals(2, numFeatures(document().getMap()), "gzip is found by its first bytes");

        run("new");
        // Types the .gz URL of the saved file into the text field of the URL dialog.
        Dialogs.answer("OK", w -> TestApplication.find(w, JTextField.class, null).setText(gz.toURI().toString()));
        run("importURL");
        assertEquals(2, numFeatures(document().getMap()), "a .gz URL is read with gzip");
    }

    @Test
    void exportMenuHasAnItemPerExporter() throws Exception {
        savedMap("export.jmv");
        JMenu export = (JMenu)menuItem(window().getMenuBar(), app.localize("export"));
        int n = 0;
        // Counts the registered export modules; the menu must hold exactly one item for each.
        for (Enumeration e = app.getExportModules(); e.hasMoreElements(); e.nextElement())
            n++;
        assertEquals(n, export.getItemCount());
        File out = new File(folder, "out.jmv.gz");
        Dialogs.answer("Save", w -> TestApplication.find(w, JFileChooser.class, null).setSelectedFile(out));
        // The MapWriter item is found by the text a new MapWriter gives, and its save dialog
        // writes to out.jmv.gz; opening that file must give back both paths.
        perform(() -> menuItem(export, new MapWriter().toString()).doClick(0));
        perform(() -> app.doOpen(out));
        assertEquals(2, numFeatures(document().getMap()));
    }

    @Test
    void printPreviewAndPrinterDrawThePageWithHeaderAndFooter() throws Exception {
        savedMap("printed.jmv");
        run("printPreview");
        // The preview window is found by its title and closed at once; only its opening is
        // checked.
        JFrame preview = (JFrame)TestApplication.waitForWindow("Print Preview");
        perform(preview::dispose);

        MapPrinter printer = new MapPrinter(window().getMapView().getViewport(), false, true);
        // [title] becomes the file name, and page index 0 is shown as page 1 of 1.
        assertEquals("printed.jmv: 1 of 1", printer.substituteHeaderKeys("[title]: [page] of [pages]", document(), 0));
        PageFormat page = new PageFormat();
        BufferedImage image = new BufferedImage((int)page.getWidth(), (int)page.getHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        // Printing runs on the event thread and must report that page 0 exists.
        assertEquals(Printable.PAGE_EXISTS, (int)TestApplication.edt(() -> printer.print(g, page, 0)));
        g.dispose();
        // The checked row lies halfway into the top margin, where the header goes; a pixel counts
        // as dark when its blue byte is below 128.
        int y = (int)page.getImageableY() + MapPrinter.TOP_MARGIN / 2, dark = 0;
        for (int x = 0; x < image.getWidth(); x++)
            if ((image.getRGB(x, y) & 0xff) < 128)
                dark++;
        assertTrue(dark > 0, "the header is drawn above the map");
    }

    @Test
    void printAreaRendersTheViewToAnImageFile() throws Exception {
        savedMap("area.jmv");
        run("printArea");
        Window dialog = TestApplication.waitForWindow("Render Image");
        File out = new File(folder, "area.bmp");
        SwingUtilities.invokeAndWait(() -> {
            // The dialog's first three text fields are width, height and output path, in that
            // order.
            java.util.List<JTextField> fields = Dialogs.findAll(dialog, JTextField.class);
            fields.get(0).setText("120");
            fields.get(1).setText("80");
            fields.get(2).setText(out.getPath());
            TestApplication.find(dialog, javax.swing.JButton.class, "Render").doClick(0);
        });
        // Waits for the rendering to finish before the file is read.
        TestApplication.idle();
        BufferedImage image = javax.imageio.ImageIO.read(out);
        // The written image has exactly the size typed into the dialog.
        assertEquals(120, image.getWidth());
        assertEquals(80, image.getHeight());
    }
}
