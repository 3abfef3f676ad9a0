/*
 * Runs each importer on a tiny hand-made file and checks the features it produces. importFile
 * writes the bytes to the per-test temporary directory and calls importData with parameters built
 * around a fresh map; features() then requires a single layer. The CSV and DBF importers open
 * windows, so they run on a worker thread while the test drives their dialogs through the event
 * thread. The helpers at the end build fixed-width DEM and DLG records and a binary dBASE table.
 * The application is started first because the dialogs and the star painting need it.
 */
package com.jhlabs.map.io;

import static com.jhlabs.map.TestApplication.find;
import static com.jhlabs.map.TestApplication.waitForWindow;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.map.Chain;
import com.jhlabs.map.ImageFeature;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.SymbolFeature;
import com.jhlabs.map.TestApplication;
import com.jhlabs.map.TextFeature;
import com.jhlabs.map.feature.GridFeature;
import com.jhlabs.map.geom.Path;

import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The importers, each on a tiny file, called as MapController.importFile calls them
 * (needs a display, e.g. Xvfb).
 */
class ImportersTest {

    /**
     * JUnit supplies a new empty directory for each test.
     */
    @TempDir
    File dir;

    @BeforeAll
    static void startApplication() {
        // Started once for the class, so the dialog tests and MapApplication.getInstance() below
        // have an application.
        TestApplication.get();
    }

    /** Writes the file and imports it into a new map the way MapController.importFile does. */
    Map importFile(MapImport importer, String name, byte[] content) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        Map map = new Map();
        try (InputStream in = new FileInputStream(file)) {
            importer.importData(new ImportExportParams(map, file, in));
        }
        return map;
    }

    Map importFile(MapImport importer, String name, String content) throws Exception {
        // ISO-8859-1 writes each char as one byte, so the column positions in the fixed-width DEM
        // and DLG text stay byte positions.
        return importFile(importer, name, content.getBytes(StandardCharsets.ISO_8859_1));
    }

    static List features(Map map) {
        // Every importer here must put all of its features in one layer.
        assertEquals(1, map.getNumLayers());
        return Collections.list(((Layer)map.getLayers().get(0)).getFeatures());
    }

    static void assertPoints(Path path, double... xy) {
        assertEquals(xy.length / 2, path.npoints);
        for (int i = 0; i < path.npoints; i++) {
            assertEquals(xy[2 * i], path.xpoints[i], 1e-6, "x" + i);
            assertEquals(xy[2 * i + 1], path.ypoints[i], 1e-6, "y" + i);
        }
    }

    @Test
    void asciiContoursAreJoined() throws Exception {
        // Each block is a header "0 n" followed by n lines of y then x, so 50.0 -10.0 is the point
        // (-10, 50).
        Map map = importFile(new AsciiParser(), "coast.asc",
            "0 3\n50.0 -10.0\n50.5 -9.5\n51.0 -9.0\n0 2\n51.0 -9.0\n51.5 -8.5\n");
        List f = features(map);
        assertEquals(1, f.size(), "the two pieces meeting at (-9, 51) are one path");
        PathFeature contour = (PathFeature)f.get(0);
        // joined (5 points), then closed along the layer bounds from (-8.5, 51.5) round to (-10, 50)
        assertTrue(contour.isClosed());
        // The first piece gives (-10,50), (-9.5,50.5), (-9,51); the second adds (-9,51) again and
        // (-8.5,51.5). Closing repeats the end point, runs to the bounds corner (-8.5,50) and back
        // to the start: eight points in all.
        assertPoints((Path)contour.getGeometry(), -10, 50, -9.5, 50.5, -9, 51, -9, 51, -8.5, 51.5,
            -8.5, 51.5, -8.5, 50, -10, 50);
    }

    @Test
    void asciiWorldTriplesBecomeClosedPaths() throws Exception {
        // Three x y z triples end with the -1 -1 -1 marker; the test expects the first at
        // longitude 90 and latitude 0, the second at latitude 90, and the third at longitude 0.
        Map map = importFile(new AsciiWorldParser(), "world.xyz", "2000 1000 1000\n1000 2000 1000\n1000 1000 2000\n-1 -1 -1\n");
        PathFeature f = (PathFeature)features(map).get(0);
        assertTrue(f.isClosed());
        Path p = (Path)f.getGeometry();
        assertEquals(3, p.npoints);
        assertEquals(90, p.xpoints[0], 1e-9);
        assertEquals(0, p.ypoints[0], 1e-9);
        assertEquals(90, p.ypoints[1], 1e-9);
        assertEquals(0, p.xpoints[2], 1e-9);
    }

    @Test
    void csvOpensTableViewAndMakeFeaturesMakesSymbolsAndLabels() throws Exception {
        File file = new File(dir, "cities.csv");
        Files.write(file.toPath(), "name,country,lat,lon\n\"Paris\",\"France\",48.8566,2.3522\n\"New York\",USA,40.71,-74.01\n".getBytes("US-ASCII"));
        Map map = new Map();
        // The import runs on its own thread because it opens the Table View; the test joins it
        // only after closing that window.
        Thread importer = importInBackground(new ImportCSV(), map, file);

        Window tableView = waitForWindow("Table View");
        // Column 0 shows the name without its quotes, and the longitude in column 3 is parsed as a
        // number.
        TableModel table = find(tableView, JTable.class, null).getModel();
        assertEquals(2, table.getRowCount());
        assertEquals("name", table.getColumnName(0));
        assertEquals("New York", table.getValueAt(1, 0));
        assertEquals(-74.01, ((Number)table.getValueAt(1, 3)).doubleValue(), 1e-9);

        // invokeLater, not invokeAndWait, so the test thread stays free to wait for the window the
        // click opens.
        SwingUtilities.invokeLater(() -> find(tableView, AbstractButton.class, "Make Features...").doClick());
        Window make = waitForWindow("Make Features");
        SwingUtilities.invokeLater(() -> find(make, AbstractButton.class, "OK").doClick());
        // Accepting the dialog's defaults is expected to give a symbol and a label per row, four
        // features in the first layer.
        TestApplication.waitUntil(() -> map.getNumLayers() > 0 && ((Layer)map.getLayers().get(0)).getNumFeatures() == 4);
        SwingUtilities.invokeAndWait(() -> tableView.setVisible(false));
        importer.join();

        List f = features(map);
        assertEquals(4, f.size());
        // Features alternate symbol then label in row order; the symbol keeps the row's values as
        // its attributes.
        SymbolFeature symbol = (SymbolFeature)f.get(0);
        assertEquals(2.3522, symbol.getPoint().x, 1e-9);
        assertEquals(48.8566, symbol.getPoint().y, 1e-9);
        assertEquals("France", ((Object[])symbol.getAttributes())[1]);
        TextFeature label = (TextFeature)f.get(1);
        assertEquals("Paris", label.getText());
        assertEquals("New York", ((TextFeature)f.get(3)).getText());
        // One attribute definition per CSV column.
        assertEquals(4, ((Layer)map.getLayers().get(0)).getAttributeDataSource().getAttributeDefns().length);
    }

    @Test
    void dbfOpensTableView() throws Exception {
        File file = new File(dir, "places.dbf");
        // Two character fields, 10 and 8 wide, and two records.
        Files.write(file.toPath(), dbf(new String[] { "NAME", "LAT" }, new int[] { 10, 8 },
            new String[][] { { "Paris", "48.85" }, { "Perth", "-31.95" } }));
        Thread importer = importInBackground(new ImportDBF(), new Map(), file);
        Window tableView = waitForWindow("Table View");
        TableModel table = find(tableView, JTable.class, null).getModel();
        // Closing the window lets the import finish, so join() can return.
        SwingUtilities.invokeAndWait(() -> tableView.setVisible(false));
        importer.join();
        assertEquals(2, table.getRowCount());
        // The name appears in column 1, not column 0; values are padded to their field width,
        // hence the trims.
        assertEquals("NAME", table.getColumnName(1));
        assertEquals("Perth", table.getValueAt(1, 1).toString().trim());
        assertEquals("-31.95", table.getValueAt(1, 2).toString().trim());
    }

    @Test
    void demBecomesElevationImage() throws Exception {
        // Record A: a 144-character name, fixed-width integers from i6 and Fortran-style reals
        // from d, padded to 1024 bytes. The four corners span 0..60, and the reals -50 and 300 set
        // the range used to scale pixels below.
        StringBuilder a = new StringBuilder(String.format("%-144s", "TINY SAMPLE DEM"));
        a.append(i6(1)).append(i6(1)).append(i6(1)).append(i6(17));
        for (int i = 0; i < 15; i++)
            a.append(d(24, 0));
        a.append(i6(2)).append(i6(2)).append(i6(4));
        for (double[] c : new double[][] { { 0, 0 }, { 0, 60 }, { 60, 60 }, { 60, 0 } })
            a.append(d(24, c[0])).append(d(24, c[1]));
        a.append(d(24, -50)).append(d(24, 300)).append(d(24, 0)).append(i6(0));
        a.append(d(12, 30)).append(d(12, 30)).append(d(12, 1)).append(i6(1)).append(i6(3));
        StringBuilder out = new StringBuilder(pad(a.toString(), 1024));
        // the lowest sample lies below sea level
        int[][] profiles = { { -50, 150, 200 }, { 150, 200, 250 }, { 200, 250, 300 } };
        // Record B, one per column: integer ids, the sample count 3, the profile's x at col * 30,
        // its first and last samples as reals, then the three samples, padded to 1024 bytes.
        for (int col = 0; col < 3; col++) {
            StringBuilder b = new StringBuilder();
            b.append(i6(1)).append(i6(col + 1)).append(i6(3)).append(i6(1));
            b.append(d(24, col * 30)).append(d(24, 0)).append(d(24, 0)).append(d(24, profiles[col][0])).append(d(24, profiles[col][2]));
            for (int e : profiles[col])
                b.append(i6(e));
            out.append(pad(b.toString(), 1024));
        }
        Map map = importFile(new ImportDEM(), "tiny.dem", out.toString());
        ImageFeature f = (ImageFeature)features(map).get(0);
        assertEquals(new Rectangle2D.Double(0, 0, 60, 60), f.getBounds());
        // The private field is read by reflection to reach the image.
        java.lang.reflect.Field field = ImageFeature.class.getDeclaredField("image");
        field.setAccessible(true);
        BufferedImage image = (BufferedImage)field.get(f);
        assertEquals(3, image.getWidth());
        assertEquals(3, image.getHeight());
        // the south-west sample (lowest) is the bottom-left pixel, the north-east (highest) the top-right
        assertEquals(1, image.getRaster().getSample(0, 2, 0));
        assertEquals(1 + 254 * 200 / 350, image.getRaster().getSample(0, 1, 0));
        assertEquals(255, image.getRaster().getSample(2, 0, 0));
    }

    @Test
    void dlgLineBecomesPath() throws Exception {
        StringBuilder s = new StringBuilder();
        // Ten header lines and four corner lines come before the data, each an 80-character
        // record.
        for (int i = 0; i < 10; i++)
            s.append(pad("HEADER " + i, 80));
        for (int i = 0; i < 4; i++)
            s.append(pad("CORNER", 80));
        // A blank record with six-digit integers written at columns 31, 47 and 63.
        char[] cat = pad("", 80).toCharArray();
        String.format("%6d", 1).getChars(0, 6, cat, 47);
        String.format("%6d", 0).getChars(0, 6, cat, 31);
        String.format("%6d", 0).getChars(0, 6, cat, 63);
        s.append(cat);
        // The line record: id 1 at column 2 and point count 4 at column 43.
        char[] line = pad("L", 80).toCharArray();
        String.format("%6d", 1).getChars(0, 6, line, 2);
        String.format("%6d", 4).getChars(0, 6, line, 43);
        s.append(line);
        // Three coordinate pairs fill 72 of the 80 characters; the fourth pair goes on the next
        // record.
        s.append(pad(pair(100, 100) + pair(200, 100) + pair(200, 200), 80)).append(pad(pair(100, 200), 80));
        Map map = importFile(new ImportDLG(), "tiny.dlg", s.toString());
        PathFeature f = (PathFeature)features(map).get(0);
        assertPoints((Path)f.getGeometry(), 100, 100, 200, 100, 200, 200, 100, 200);
    }

    @Test
    void e00ArcsPolygonsAndLabels() throws Exception {
        // ARC holds two arcs, of four points and of two points; PAL builds one polygon from them;
        // TX7 holds one annotation, "Centre", at (5, 5).
        String e00 = String.join("\n",
            "EXP  0 /TMP/TINY.E00",
            "ARC  2",
            "         1         1         1         2         2         1         4",
            " 0.0000000E+00 0.0000000E+00 1.0000000E+01 0.0000000E+00",
            " 1.0000000E+01 1.0000000E+01 0.0000000E+00 1.0000000E+01",
            "         2         2         2         1         2         1         2",
            " 0.0000000E+00 1.0000000E+01 0.0000000E+00 0.0000000E+00",
            "        -1         0         0         0         0         0         0",
            "PAL  2",
            "         2 0.0000000E+00 0.0000000E+00 1.0000000E+01 1.0000000E+01",
            "         1         1         1         2         2         1",
            "        -1         0         0         0         0         0         0",
            "TX7  2",
            "TINY",
            "         1         0         1         0         0         0         0",
            "a", "b", "c", "d", "e", "f",
            "big",
            " 2.5000000E+00",
            " 5.0000000E+00 5.0000000E+00",
            "Centre",
            "        -1         0         0         0         0         0         0",
            "EOT",
            "EOS", "");
        Map map = importFile(new ImportE00(), "tiny.e00", e00);
        List f = features(map);
        // Two arcs, one polygon and one label make four features, in that order.
        assertEquals(4, f.size());
        assertPoints((Path)((PathFeature)f.get(0)).getGeometry(), 0, 0, 10, 0, 10, 10, 0, 10);
        PathFeature polygon = (PathFeature)f.get(2);
        // The polygon is built as a Chain of the arcs and must be closed.
        assertTrue(polygon.getGeometry() instanceof Chain);
        assertTrue(polygon.isClosed());
        TextFeature label = (TextFeature)f.get(3);
        assertEquals("Centre", label.getText());
        assertEquals(5, label.getPoint().x, 1e-9);
        assertSame(map.getStyle("tiny", false), polygon.getStyle(), "the file's style is one of the map's styles");
    }

    @Test
    void gmlPolygonWithHole() throws Exception {
        // The outer ring has five points and repeats its start; the inner ring of four points is
        // the hole.
        Map map = importFile(new ImportGML(), "square.gml", "<?xml version=\"1.0\"?>\n"
            + "<FeatureCollection><featureMember><Feature><Polygon>"
            + "<outerBoundaryIs><LinearRing><CList>0,0 10,0 10,10 0,10 0,0</CList></LinearRing></outerBoundaryIs>"
            + "<innerBoundaryIs><LinearRing><CList>4,4 6,4 6,6 4,4</CList></LinearRing></innerBoundaryIs>"
            + "</Polygon></Feature></featureMember></FeatureCollection>\n");
        PathFeature f = (PathFeature)features(map).get(0);
        Path p = (Path)f.getGeometry();
        assertTrue(p.isClosed());
        // 5 + 4 = 9 points in two contours; (2, 2) lies inside the outer ring but outside the
        // hole.
        assertEquals(9, p.npoints);
        assertEquals(2, p.countContours());
        assertTrue(p.contains(2, 2));
    }

    @Test
    void gridBecomesGridFeature() throws Exception {
        // Header: x and the top-edge y, 3 columns, 2 rows, cell sizes 1 and 1, and the no-data
        // value -9999.
        Map map = importFile(new ImportGrid(), "tiny.grd", "0, 60, 3, 2, 1, 1, -9999\n10 20 30\n40 -9999 60\n");
        GridFeature g = (GridFeature)features(map).get(0);
        assertEquals(3, g.getColumns());
        assertEquals(2, g.getRows());
        // Row 0 is the first data line, so (0, 2) is 30; the -9999 at (1, 1) reads as NaN, and the
        // bounds run from y 58 up to 60.
        assertEquals(30, g.getValue(0, 2));
        assertTrue(Double.isNaN(g.getValue(1, 1)));
        assertEquals(new Rectangle2D.Double(0, 58, 3, 2), g.getBounds());
        assertSame(map.getStyle("grid", false), g.getStyle());
    }

    /**
     * Tab-separated fields: name, constellation, magnitude, y, x, then any links; Rigel has one
     * link and Bellatrix two.
     */
    static final String STARS = "Betelgeuse\tOrion\t4.5\t7.4\t88.8\n"
        + "Rigel\tOrion\t3.1\t-8.2\t78.6\t-1\n"
        + "Bellatrix\tOrion\t1.6\t6.3\t81.3\t-2\t-1\n";

    @Test
    void starCatalogueBecomesStars() throws Exception {
        Map map = importFile(new StarCatalogParser(), "orion.cat", STARS);
        List f = features(map);
        assertEquals(3, f.size());
        StarFeature rigel = (StarFeature)f.get(1);
        assertEquals("Rigel", rigel.getName());
        assertEquals(78.6, rigel.getPoint().x, 1e-9);
        assertEquals(-8.2, rigel.getPoint().y, 1e-9);
        // Bellatrix's links -2 and -1 are kept as written.
        assertArrayEquals(new int[] { -2, -1 }, ((StarFeature)f.get(2)).getLinks());
    }

    @Test
    void savedStarsReadBack() throws Exception {
        Map map = importFile(new StarCatalogParser(), "orion.cat", STARS);
        Map read = TestApplication.saveAndOpen(map);
        List f = features(read);
        assertEquals(3, f.size());
        StarFeature bellatrix = (StarFeature)f.get(2);
        assertEquals("Bellatrix", bellatrix.getName());
        assertEquals("Orion", bellatrix.getConstellationName());
        assertEquals(1.6f, bellatrix.getMagnitude());
        // The index is the star's position in the file, counting from 0.
        assertEquals(2, bellatrix.getIndex());
        assertArrayEquals(new int[] { -2, -1 }, bellatrix.getLinks());
        assertEquals(81.3, bellatrix.getPoint().x, 1e-9);
        // the lines to earlier stars are drawn again after reading
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        com.jhlabs.map.MapDocument document = new com.jhlabs.map.MapDocument(MapApplication.getInstance(), com.jhlabs.map.Units.DEGREES);
        com.jhlabs.map.MapView view = MapApplication.getInstance().createMapView(document, null, null, null);
        view.setSize(100, 100);
        // The 30-degree window from (70, -15) holds all three stars, which lie at x 78.6..88.8 and
        // y -8.2..7.4.
        view.zoomTo(new com.jhlabs.map.geom.DRectangle(70, -15, 30, 30));
        bellatrix.paint(g, view, bellatrix.getStyle(), null);
        g.dispose();
        int drawn = 0;
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++)
                if (image.getRGB(x, y) != 0xff000000)
                    drawn++;
        assertTrue(drawn > 20, "lines and dot drawn");
    }

    // helpers for the files and the dialogs

    static Thread importInBackground(MapImport importer, Map map, File file) {
        // Checked exceptions are wrapped because a Runnable cannot throw them.
        Thread t = new Thread(() -> {
            try (InputStream in = new FileInputStream(file)) {
                importer.importData(new ImportExportParams(map, file, in));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }

    /**
     * Right-aligned in six characters, so i6(17) is four spaces then 17; Locale.ROOT keeps the
     * digits ASCII.
     */
    static String i6(int v) { return String.format(Locale.ROOT, "%6d", v); }

    static String d(int width, double v) {
        // Width 24 uses 15 decimals and other widths 6, and E becomes D as in Fortran output:
        // d(12, 30) gives "3.000000D+01", exactly 12 characters.
        return String.format(Locale.ROOT, "%" + width + "." + (width == 24 ? 15 : 6) + "E", v).replace('E', 'D');
    }

    /**
     * Left-justified and padded with spaces; a longer string is kept whole, not cut.
     */
    static String pad(String s, int width) { return String.format("%-" + width + "s", s); }

    /**
     * Two fields of 12 characters each, 24 per pair.
     */
    static String pair(double x, double y) { return String.format(Locale.ROOT, "  %10.2f  %10.2f", x, y); }

    /** A dBASE III table of character fields. */
    static byte[] dbf(String[] names, int[] widths, String[][] rows) {
        // Each record starts with a one-byte deletion flag, so widths 10 and 8 give 19.
        int recordLength = 1;
        for (int w : widths)
            recordLength += w;
        // A 32-byte file header, one 32-byte descriptor per field and the 0x0d terminator: 97
        // bytes for two fields.
        int headerLength = 32 + 32 * names.length + 1;
        // One more byte for the end-of-file marker; little-endian is the byte order dBASE uses for
        // counts and lengths.
        ByteBuffer b = ByteBuffer.allocate(headerLength + rows.length * recordLength + 1).order(ByteOrder.LITTLE_ENDIAN);
        // Version byte 3, three date bytes, the record count, the header and record lengths, then
        // 20 reserved zero bytes.
        b.put((byte)3).put((byte)125).put((byte)1).put((byte)1).putInt(rows.length)
            .putShort((short)headerLength).putShort((short)recordLength).put(new byte[20]);
        for (int i = 0; i < names.length; i++) {
            byte[] field = new byte[32];
            byte[] name = names[i].getBytes(StandardCharsets.US_ASCII);
            // A name must fit in the 11 bytes before the type byte at offset 11.
            System.arraycopy(name, 0, field, 0, name.length);
            field[11] = 'C';
            // Offset 16 holds the field length.
            field[16] = (byte)widths[i];
            b.put(field);
        }
        // Ends the field descriptors.
        b.put((byte)0x0d);
        for (String[] row : rows) {
            // A space flag marks the record as not deleted; each value must be no longer than its
            // width, because pad does not cut.
            b.put((byte)' ');
            for (int i = 0; i < row.length; i++)
                b.put(pad(row[i], widths[i]).getBytes(StandardCharsets.US_ASCII));
        }
        // The 0x1a byte ends the file.
        b.put((byte)0x1a);
        return b.array();
    }
}
