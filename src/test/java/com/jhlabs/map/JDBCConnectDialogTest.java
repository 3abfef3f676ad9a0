/*
 * Shows the connect dialog twice on a worker thread, fills it in and clicks it on the event
 * thread, and checks what each call returns. The first call connects to an in-memory H2 database
 * and runs a query. The second checks that the typed password is offered again and that Cancel
 * gives null.
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.jdbc.JDBCConnectDialog;

import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The connect dialog opens a working connection to an in-memory H2 database, keeps what was
 * typed for the next time, and gives null on Cancel (needs a display, e.g. Xvfb).
 */
class JDBCConnectDialogTest {

    @Test
    void connectsRemembersAndCancels() throws Exception {
        JDBCConnectDialog connect = new JDBCConnectDialog();
        // showConnectDialog blocks until the dialog closes, so it runs in supplyAsync while this
        // thread waits for the window by its title.
        CompletableFuture<Connection> first = CompletableFuture.supplyAsync(() -> show(connect, "sa", null));
        Window dialog = TestApplication.waitForWindow("Connect to Database");
        SwingUtilities.invokeAndWait(() -> {
            TestApplication.find(dialog, JPasswordField.class, null).setText("secret");
            TestApplication.find(dialog, AbstractButton.class, "Connect").doClick();
        });
        // SELECT 6 * 7 must return a row holding 42, which proves the connection works;
        // try-with-resources closes both the result set and the connection.
        try (Connection c = first.get(10, TimeUnit.SECONDS); ResultSet r = c.createStatement().executeQuery("SELECT 6 * 7")) {
            assertTrue(r.next());
            assertEquals(42, r.getInt(1));
        }
        assertEquals("secret", connect.getPassword());

        // A null user and password leave the dialog's fields as they were kept from the first
        // call.
        CompletableFuture<Connection> second = CompletableFuture.supplyAsync(() -> show(connect, null, null));
        Window again = TestApplication.waitForWindow("Connect to Database");
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("secret", new String(TestApplication.find(again, JPasswordField.class, null).getPassword()),
                    "the password typed before is offered again");
            TestApplication.find(again, AbstractButton.class, "Cancel").doClick();
        });
        // Cancel must complete the call with null within the 10-second limit.
        assertNull(second.get(10, TimeUnit.SECONDS));
    }

    private static Connection show(JDBCConnectDialog connect, String user, String password) {
        try {
            return connect.showConnectDialog(null, user, password, "jdbc:h2:mem:connectTest", "org.h2.Driver");
        } catch (Exception e) {
            // A Supplier cannot throw checked exceptions, so any failure is wrapped here and
            // surfaces from get.
            throw new RuntimeException(e);
        }
    }
}
