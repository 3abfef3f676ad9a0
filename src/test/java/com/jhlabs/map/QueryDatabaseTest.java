/*
 * Exercises the Query Database dialog against an H2 in-memory database that the test fills with
 * three places. The database URL and driver reach the dialog through system properties, which
 * finally clears. The dialog is driven on the event thread with invokeLater or invokeAndWait.
 * Meanwhile the test thread waits for windows and conditions with waitForWindow and waitUntil,
 * because the query runs without blocking it. running polls H2's session table on its own
 * connection to learn when the long query has started, so Stop is pressed only while it executes.
 */
package com.jhlabs.map;

import static com.jhlabs.map.TestApplication.find;
import static com.jhlabs.map.TestApplication.waitForWindow;
import static com.jhlabs.map.TestApplication.waitUntil;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Query Database on an in-memory H2 database named by the settings: connect, query, sort by a
 * column, make features from the rows, and stop a long query (needs a display, e.g. Xvfb).
 */
class QueryDatabaseTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes, so
     * the dialog's connection sees the same table.
     */
    static final String URL = "jdbc:h2:mem:places;DB_CLOSE_DELAY=-1";

    @Test
    void queryShowsSortableRowsThatBecomeFeatures() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "sa", "<password>")) {
            c.createStatement().execute("CREATE TABLE places(name VARCHAR(40), lat DOUBLE, lon DOUBLE)");
            PreparedStatement insert = c.prepareStatement("INSERT INTO places VALUES (?, ?, ?)");
            // Inserted as Paris, Cairo, Lima, so the unsorted result starts with Paris and sorting
            // by name puts Cairo first and Paris last.
            Object[][] rows = { { "Paris", 48.8566, 2.3522 }, { "Cairo", 30.0444, 31.2357 }, { "Lima", -12.0464, -77.0428 } };
            for (Object[] row : rows) {
                for (int i = 0; i < 3; i++)
                    insert.setObject(i + 1, row[i]);
                insert.executeUpdate();
            }
        }
        System.setProperty("map.database-url", URL);
        System.setProperty("map.database-driver", "org.h2.Driver");
        try {
            MapApplication app = TestApplication.get();
            Map map = app.getCurrentMapView().getMap();
            // The layer count before the query; the made features are looked for in the layer
            // added at this index.
            int layers = map.getNumLayers();

            SwingUtilities.invokeLater(() -> new QueryDatabaseAction().actionPerformed(null));
            Window query = waitForWindow("Query Database");
            SwingUtilities.invokeAndWait(() -> {
                find(query, JTextField.class, null).setText("SELECT name, lat, lon FROM places");
                find(query, AbstractButton.class, "Query").doClick();
            });
            // Pressing Query first asks for the connection in a Connect to Database window.
            Window connect = waitForWindow("Connect to Database");
            SwingUtilities.invokeAndWait(() -> find(connect, AbstractButton.class, "Connect").doClick());
            JTable table = find(query, JTable.class, null);
            waitUntil(() -> table.getRowCount() == 3);
            assertEquals("Paris", table.getValueAt(0, 0));

            // a click on the NAME header sorts the rows by name
            SwingUtilities.invokeAndWait(() -> {
                java.awt.Rectangle r = table.getTableHeader().getHeaderRect(0);
                // A click 5 pixels inside the first header cell, dispatched straight to the header
                // so no real mouse is needed.
                table.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(table.getTableHeader(),
                    java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1, false));
            });
            assertEquals("Cairo", table.getValueAt(0, 0));
            assertEquals("Paris", table.getValueAt(2, 0));

            SwingUtilities.invokeLater(() -> find(query, AbstractButton.class, "Make Features...").doClick());
            Window make = waitForWindow("Make Features");
            SwingUtilities.invokeLater(() -> find(make, AbstractButton.class, "OK").doClick());
            // Three rows give six features, a symbol and a text label per row, in the sorted
            // order: Cairo's symbol is at index 0 and its label at index 1.
            waitUntil(() -> map.getNumLayers() > layers && ((Layer)map.getLayers().get(layers)).getNumFeatures() == 6);
            List f = Collections.list(((Layer)map.getLayers().get(layers)).getFeatures());
            assertEquals(6, f.size());
            SymbolFeature cairo = (SymbolFeature)f.get(0);
            // The symbol's x comes from the lon column and y from lat, Cairo's 31.2357 and
            // 30.0444.
            assertEquals(31.2357, cairo.getPoint().x, 1e-9);
            assertEquals(30.0444, cairo.getPoint().y, 1e-9);
            assertEquals("Cairo", ((TextFeature)f.get(1)).getText());
            // The row's values become the feature's attributes, name first.
            assertEquals("Cairo", ((Object[])cairo.getAttributes())[0]);

            // Stop cancels a long query and the dialog is ready for the next one
            AbstractButton queryButton = find(query, AbstractButton.class, "Query");
            SwingUtilities.invokeAndWait(() -> {
                // SYSTEM_RANGE over 100000000000 rows keeps H2 busy long enough for Stop to be
                // pressed.
                find(query, JTextField.class, null).setText("SELECT MAX(RAND()) FROM SYSTEM_RANGE(1, 100000000000)");
                queryButton.doClick();
            });
            // Query stays disabled while a query runs and is enabled again when it ends; the
            // waitUntil after Stop relies on this.
            assertFalse(queryButton.isEnabled(), "the query is running");
            // A second connection, since the dialog's connection is busy with the long query.
            try (Connection c = DriverManager.getConnection(URL, "sa", "<password>")) {
                waitUntil(() -> running(c));
            }
            SwingUtilities.invokeAndWait(() -> find(query, AbstractButton.class, "Stop").doClick());
            waitUntil(queryButton::isEnabled);
            SwingUtilities.invokeAndWait(() -> query.setVisible(false));
        } finally {
            System.clearProperty("map.database-url");
            System.clearProperty("map.database-driver");
        }
    }

    /** Whether the database runs the long query now. */
    static boolean running(Connection c) {
        try (java.sql.ResultSet r = c.createStatement().executeQuery(
                "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS WHERE EXECUTING_STATEMENT LIKE 'SELECT MAX(RAND())%'")) {
            // True once some session executes a statement beginning with the long query's text;
            // this counting query begins differently, so the LIKE never counts itself.
            return r.next() && r.getInt(1) > 0;
        } catch (java.sql.SQLException e) {
            // Wrapped in an unchecked exception so running can be called from a lambda.
            throw new RuntimeException(e);
        }
    }
}
