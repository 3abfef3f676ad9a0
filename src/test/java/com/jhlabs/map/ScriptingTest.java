/*
 * Tests scripting through the user interface and through BeanShell's global namespace. The first
 * test opens a script file in the Script editor, runs it, reads the console tab, then saves other
 * text. The second writes init.bsh into a temporary startup folder and starts a second
 * MapApplication that runs it. It then checks the variables the script set in ScriptingExtension's
 * global namespace after its menu item, button and drag callbacks fire. Both finally blocks
 * dispose the windows they opened, and the second restores Application.theApplication and the
 * startupFolder property for later tests.
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.app.Application;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.map.script.ScriptingExtension;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The script editor (open, run with its console, save), startup scripts and the script API:
 * menu items, buttons, customizers and drag tools made by scripts (needs a display, e.g. Xvfb).
 */
class ScriptingTest {

    @TempDir
    File folder;

    @Test
    void editorOpensRunsAndSavesScripts() throws Exception {
        MapApplication app = TestApplication.get();
        File script = new File(folder, "sum.bsh");
        // The script prints sum 5 true only if both console and map are defined when the editor
        // runs it.
        Files.writeString(script.toPath(), "console.println(\"sum \" + (2 + 3) + \" \" + (map != null));\n");

        SwingUtilities.invokeAndWait(() -> app.getAction("scriptEditor").actionPerformed(null));
        Window editor = TestApplication.waitForWindow("Script");
        try {
            choose(TestApplication.find(editor, AbstractButton.class, "Open"), "Open", script);
            JTextArea text = TestApplication.find(editor, JTextArea.class, null);
            assertTrue(text.getText().startsWith("console.println"), "the opened script is in the editor");

            SwingUtilities.invokeAndWait(() -> TestApplication.find(editor, AbstractButton.class, "Run").doClick());
            // The console is the second tab of the tabbed pane three parents above the editor's
            // text area, wrapped in a scroll pane.
            JTextArea console = (JTextArea)((javax.swing.JScrollPane)((javax.swing.JTabbedPane)text.getParent()
                    .getParent().getParent()).getComponentAt(1)).getViewport().getView();
            // Exactly one line, so the run printed nothing else.
            assertEquals("sum 5 true\n", console.getText());

            SwingUtilities.invokeAndWait(() -> text.setText("x = 1;\n"));
            File saved = new File(folder, "saved.bsh");
            choose(TestApplication.find(editor, AbstractButton.class, "Save"), "Save", saved);
            assertEquals("x = 1;\n", Files.readString(saved.toPath()));
        } finally {
            SwingUtilities.invokeAndWait(editor::dispose);
        }
    }

    @Test
    void startupScriptsUseTheScriptApi() throws Exception {
        MapApplication app = TestApplication.get();
        // Each callback records what it saw in a global variable, and the last three lines
        // register this script object as application customizer, File menu item and toolbar
        // button.
        Files.writeString(new File(folder, "init.bsh").toPath(), String.join("\n",
                "started = false; actionMap = null; dragged = null;",
                "onStartApplication(application) { started = true; }",
                "action(e) { actionMap = map; }",
                "startDrag(application, e, view) { }",
                "endDrag(application, e, view, from, to, b) { dragged = from.x + \",\" + from.y + \" \" + to.x + \",\" + to.y; }",
                "system.addApplicationCustomizer(this);",
                "system.insertMenuItem(1, \"scriptHello\", this);",
                "system.insertButton(1, \"scriptButton\", null, this);", ""));
        // The new application looks for startup scripts in the folder named by this property.
        System.setProperty("startupFolder", folder.getPath());
        MapApplication next = null;
        try {
            // Built on the event thread; idle is called before the script's variables are read.
            next = TestApplication.edt(() -> new MapApplication(new String[0]));
            TestApplication.idle();
            bsh.NameSpace global = ScriptingExtension.getGlobalNameSpace();
            // Primitive.unwrap turns BeanShell's wrapped boolean into a Boolean for the
            // comparison.
            assertEquals(Boolean.TRUE, bsh.Primitive.unwrap(global.getVariable("started")), "the customizer heard the start");

            MapWindow window = (MapWindow)next.getCurrentDocumentWindow();
            JMenu file = window.getJFrame().getJMenuBar().getMenu(0);
            JMenuItem item = null;
            // Searches the File menu, menu 0, by item text; item stays null if the script added
            // nothing.
            for (Component c : file.getMenuComponents())
                if (c instanceof JMenuItem && "scriptHello".equals(((JMenuItem)c).getText()))
                    item = (JMenuItem)c;
            assertNotNull(item, "the startup script added a File menu item");
            JMenuItem hello = item;
            SwingUtilities.invokeAndWait(hello::doClick);
            // action(e) stored the script's map variable, which must be this window's own map.
            assertSame(window.getMapView().getMap(), global.getVariable("actionMap"), "the item ran action(e)");
            assertEquals("scriptButton", ((AbstractButton)window.getToolBar().getComponentAtIndex(0)).getToolTipText());

            // a one-shot drag tool: the script hears the drag, then the old tool is back
            MapView view = window.getMapView();
            Tool old = view.getTool();
            SwingUtilities.invokeAndWait(() -> {
                // dragArea installs a drag tool that calls back the script's startDrag and
                // endDrag; the press, drag and release give endDrag the points for screen (10, 20)
                // and (60, 80).
                new com.jhlabs.map.script.GlobalFunctions().dragArea(view, 1, global.getThis(null));
                mouse(view, MouseEvent.MOUSE_PRESSED, 10, 20);
                mouse(view, MouseEvent.MOUSE_DRAGGED, 60, 80);
                mouse(view, MouseEvent.MOUSE_RELEASED, 60, 80);
            });
            assertNotNull(global.getVariable("dragged"), "the script's endDrag ran");
            assertSame(old, view.getTool());
        } finally {
            System.clearProperty("startupFolder");
            MapApplication started = next;
            TestApplication.perform(() -> {
                if (started != null)
                    for (Enumeration e = started.getWindows(); e.hasMoreElements(); )
                        ((DocumentWindow)e.nextElement()).getJFrame().dispose();
                // The new MapApplication replaced the global application, so it is set back for
                // later tests.
                Application.theApplication = app;
            });
        }
    }

    private static void mouse(MapView view, int id, int x, int y) {
        // Each event carries button 1, its down mask and a click count of 1, as a left-button drag
        // would.
        view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
                x, y, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Presses an editor button that asks for a file, and picks the file in the file chooser.
     */
    private static void choose(AbstractButton button, String title, File file) throws Exception {
        // The button's chooser blocks doClick until a file is chosen, so it runs through
        // invokeLater and the latch counts down when doClick returns.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            button.doClick();
            done.countDown();
        });
        Window dialog = TestApplication.waitForWindow(title);
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = TestApplication.find(dialog, JFileChooser.class, null);
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as if its approve button were pressed.
            chooser.approveSelection();
        });
        // Waits up to 120 seconds for the button's action to finish with the chosen file.
        assertTrue(done.await(120, java.util.concurrent.TimeUnit.SECONDS));
    }
}
