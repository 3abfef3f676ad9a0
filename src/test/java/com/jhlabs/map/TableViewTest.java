/*
 * Each test writes a three-row CSV to a temporary folder, asks the current document's controller
 * to import it, and waits for the Table View window to show; after each test its Close button is
 * clicked. The import is queued with invokeLater, and waitForWindow then polls from the test
 * thread until the window appears. makeFeatures and query drive the window's buttons and wait for
 * their results before the assertions read the table or the map's active layer.
 */
package com.jhlabs.map;

import static com.jhlabs.map.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Table View that File > Import... of a CSV file opens: sorting, Make Features with the rows'
 * styles, and Query and Stop on the made features (needs a display, e.g. Xvfb).
 */
public class TableViewTest {

    @TempDir
    File dir;

    final Map map = new Map();
    /**
     * Static so that pressStop, which has no instance, can reach the window while a query runs.
     */
    static Window view;

    @BeforeEach
    void importCsv() throws Exception {
        File file = new File(dir, "cities.csv");
        Files.write(file.toPath(), "name,style,lat,lon\nParis,capital,48.85,2.35\nLyon,town,45.76,4.83\nRome,capital,41.9,12.5\n".getBytes("US-ASCII"));
        // Only "capital" is a style of the map, so the Lyon row's "town" names none.
        map.addStyle(new FeatureStyle("capital"));
        MapController controller = (MapController)get().getCurrentDocument().getController();
        SwingUtilities.invokeLater(() -> controller.importFile(map, file));
        view = waitForWindow("Table View");
    }

    @AfterEach
    void close() {
        edt(() -> click(view, "Close"));
        idle();
    }

    static void click(Window w, String text) {
        find(w, AbstractButton.class, text).doClick();
    }

    /** Make Features... then OK, which makes a symbol and a label per row in a new active layer. */
    List<Feature> makeFeatures() throws Exception {
        // Queued rather than run and waited for, so this thread is free to poll until the Make
        // Features dialog shows.
        SwingUtilities.invokeLater(() -> click(view, "Make Features..."));
        Window make = waitForWindow("Make Features");
        edt(() -> click(make, "OK"));
        idle();
        return Collections.list(map.getActiveLayer().getFeatures());
    }

    /** Types the query, presses Query and waits until it has ended. */
    JTable query(String text) throws Exception {
        edt(() -> {
            find(view, JTextField.class, null).setText(text);
            click(view, "Query");
        });
        // Query is disabled while a query runs, so its being enabled again marks the end.
        waitUntil(() -> find(view, AbstractButton.class, "Query").isEnabled());
        return find(view, JTable.class, null);
    }

    /** Called by the query of stopEndsARunningQuery for the first feature. */
    public static boolean pressStop() throws Exception {
        SwingUtilities.invokeAndWait(() -> click(view, "Stop"));
        return true;
    }

    @Test
    void headerClickBeforeAnyQuerySortsTheRows() {
        JTable table = find(view, JTable.class, null);
        // A click at (5, 5) hits the first header column, "name", so the rows sort by name: Lyon,
        // Paris, Rome.
        edt(() -> table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(),
            MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        assertEquals("Lyon", table.getValueAt(0, 0));
        assertEquals("Rome", table.getValueAt(2, 0));
    }

    @Test
    void makeFeaturesGivesEachRowTheStyleItNames() throws Exception {
        List<Feature> features = makeFeatures();
        // Three rows, each with a symbol and a label, make 6 features; the first two are Paris's.
        assertEquals(6, features.size());
        assertSame(map.getStyle("capital"), features.get(0).getStyle());
        assertSame(map.getStyle("capital"), features.get(1).getStyle());
        assertSame(map.getStyle("new"), features.get(2).getStyle(), "town is no style of the map");
    }

    @Test
    void queryListsTheFeaturesForWhichItIsTrue() throws Exception {
        makeFeatures();
        // Paris is a capital but its lat of 48.85 is not below 45, so only Rome (41.9) matches,
        // with its symbol and label.
        JTable table = query("style.equals(\"capital\") && lat < 45");
        assertEquals(2, table.getRowCount(), "Rome's symbol and label");
        assertEquals("Rome", table.getValueAt(0, 0));
    }

    @Test
    void badQueryShowsTheError() throws Exception {
        makeFeatures();
        // The incomplete expression "lat <" raises the Error dialog, and the table keeps its three
        // imported rows.
        query("lat <");
        Window error = waitForWindow("Error");
        edt(() -> click(error, "OK"));
        assertEquals(3, find(view, JTable.class, null).getRowCount(), "the rows shown stay");
    }

    @Test
    void stopEndsARunningQuery() throws Exception {
        makeFeatures();
        // One row: the first feature, for which pressStop returned true just before the query was
        // stopped.
        assertEquals(1, query("com.jhlabs.map.TableViewTest.pressStop()").getRowCount());
    }
}
