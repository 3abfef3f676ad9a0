/*
 * Exercises the HTML window and the help window on the real application by writing pages, opening
 * them, and then clicking their links and tool-bar buttons as a user would. Pages load in the
 * background, so each step waits for the pane's document title before it checks anything, while
 * click and button do their work on the event thread. Script links signal by setting a system
 * property that the test reads back. The remote test serves its page from a local HTTP server and
 * checks that neither the page's script nor its script link sets the property.
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HTML window opened for an .html file (links, back, forward, home, script links) and the help
 * window (needs a display, e.g. Xvfb).
 */
class HTMLWindowTest {

    @TempDir
    File folder;

    @Test
    void linksBackForwardHomeAndScriptLinks() throws Exception {
        MapApplication app = TestApplication.get();
        File first = new File(folder, "first.html");
        // The page defines mark, which records its argument in the html.test property; its Run
        // link calls mark through a javascript: URL, with &quot; standing for the quote marks
        // inside the attribute.
        Files.writeString(first.toPath(), "<html><head><title>First</title>"
                + "<script>mark(v) { System.setProperty(\"html.test\", v); }</script></head><body>"
                + "<a href=\"second.html\">Second</a> <a href=\"javascript:mark(&quot;ran&quot;)\">Run</a></body></html>");
        Files.writeString(new File(folder, "second.html").toPath(),
                "<html><head><title>Second</title></head><body><a href=\"first.html\">First</a></body></html>");
        // Cleared first, so a value left by an earlier run cannot pass the check.
        System.clearProperty("html.test");

        SwingUtilities.invokeAndWait(() -> app.doOpen(first));
        HTMLWindow window = (HTMLWindow)TestApplication.waitForWindow("First");
        JEditorPane pane = TestApplication.find(window, JEditorPane.class, null);
        try {
            waitForTitle(pane, "First");
            click(pane, "Second");
            waitForTitle(pane, "Second");
            // The window's own title follows the page being shown.
            TestApplication.waitUntil(() -> "Second".equals(window.getTitle()));

            button(window, 0);  // back
            waitForTitle(pane, "First");
            button(window, 1);  // forward
            waitForTitle(pane, "Second");
            button(window, 0);
            waitForTitle(pane, "First");

            click(pane, "Run");
            assertEquals("ran", System.getProperty("html.test"), "the script link ran the page's function");
            // The script link did not navigate: the First page is still shown.
            assertEquals("First", pane.getDocument().getProperty(Document.TitleProperty));

            button(window, 1);  // forward: the script link left the history as it was
            waitForTitle(pane, "Second");
            button(window, 2);  // home
            waitForTitle(pane, "First");
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
        }
    }

    @Test
    void scriptsOfARemotePageDoNotRun() throws Exception {
        TestApplication.get();
        byte[] page = ("<html><head><title>Remote</title><script>System.setProperty(\"html.remote\", \"page\");</script>"
                + "</head><body><a href=\"javascript:System.setProperty(&quot;html.remote&quot;, &quot;link&quot;)\">Run</a>"
                + "</body></html>").getBytes("UTF-8");
        // Port 0 lets the system pick a free port on the loopback address, and the handler serves
        // the same page for any path.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        System.clearProperty("html.remote");
        // The page is fetched over http from the server's actual port, so the window sees a remote
        // page rather than a local file.
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/remote.html");
        HTMLWindow window = TestApplication.edt(() -> new HTMLWindow("Remote page", url));
        try {
            SwingUtilities.invokeAndWait(() -> window.setVisible(true));
            JEditorPane pane = TestApplication.find(window, JEditorPane.class, null);
            waitForTitle(pane, "Remote");
            click(pane, "Run");
            // The page's inline script and its script link would each have set the property, yet
            // it stays unset.
            assertNull(System.getProperty("html.remote"), "neither the page's script nor its script link ran");
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
            server.stop(0);
        }
    }

    @Test
    void helpShowsTopics() throws Exception {
        MapApplication app = TestApplication.get();
        // Calls the help action directly with no event; its window opens on the start page.
        SwingUtilities.invokeAndWait(() -> app.getAction("help").actionPerformed(null));
        Window help = TestApplication.waitForWindow("Help");
        waitForTitle(TestApplication.find(help, JEditorPane.class, null), "Map Viewer Help");
        SwingUtilities.invokeAndWait(help::dispose);

        // Asking for a named topic opens help on that topic's page.
        SwingUtilities.invokeAndWait(() -> app.showHelpTopic("csPanel"));
        help = TestApplication.waitForWindow("Help");
        waitForTitle(TestApplication.find(help, JEditorPane.class, null), "Coordinate Systems");
        SwingUtilities.invokeAndWait(help::dispose);
    }

    private static void waitForTitle(JEditorPane pane, String title) throws InterruptedException {
        TestApplication.waitUntil(() -> title.equals(pane.getDocument().getProperty(Document.TitleProperty)));
    }

    /**
     * Clicks the link with this text as a user would.
     */
    private static void click(JEditorPane pane, String text) throws Exception {
        // The page loads in the background: its title may be there before its body.
        TestApplication.waitUntil(() -> {
            Document doc = pane.getDocument();
            try {
                return doc.getText(0, doc.getLength()).contains(text);
            } catch (Exception e) {
                return false;
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            try {
                String all = pane.getDocument().getText(0, pane.getDocument().getLength());
                // Takes the position one character into the link text, so the click lands inside
                // the link rather than on its boundary.
                Rectangle r = pane.modelToView(all.indexOf(text) + 1);
                // Dispatches a single left-button click straight to the pane, one pixel right of
                // that character's left edge and halfway down its line.
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, r.x + 1, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Lets the events the click triggered finish before the caller checks the result.
        TestApplication.idle();
    }

    /**
     * Presses a button of the window's tool bar: 0 back, 1 forward, 2 home.
     */
    private static void button(HTMLWindow window, int index) throws Exception {
        // The buttons are found by their position in the window's tool bar, so reordering them
        // changes what each index presses.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton)((javax.swing.JToolBar)TestApplication.find(window,
                javax.swing.JToolBar.class, null)).getComponentAtIndex(index)).doClick());
    }
}
