package com.jhlabs.map;

import com.jhlabs.app.DocumentWindow;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The one application shared by the tests of a JVM (needs a display, e.g. Xvfb), its actions and
 * windows, lookups of the controls it shows, a view painted into an image, and map file parameters.
 */
public class TestApplication {

    private static final Robot robot;

    static {
        try {
            robot = new Robot();
        } catch (AWTException e) {
            throw new ExceptionInInitializerError(e);
        }
        // MouseEvent's class set-up takes the AWT lock; done before the application opens its
        // window, it cannot deadlock with the toolkit thread handling the window's first events.
        new MouseEvent(new java.awt.Canvas(), MouseEvent.MOUSE_MOVED, 0L, 0, 0, 0, 0, false);
    }

    /**
     * The running application, started on first use.
     */
    public static synchronized MapApplication get() {
        MapApplication app = MapApplication.getInstance();
        if (app == null && !SwingUtilities.isEventDispatchThread()) {
            app = edt(() -> new MapApplication(new String[0]));
            idle();
        }
        return app != null ? app : new MapApplication(new String[0]);
    }

    /**
     * The action of this name that the current document's controller registered.
     */
    public static Action action(String name) {
        return get().getCurrentDocument().getController().getAction(name);
    }

    /**
     * Performs the action of this name on the event thread, as its menu item does, and waits
     * until the program is idle.
     */
    public static void run(String name) {
        perform(() -> action(name).actionPerformed(new ActionEvent(get(), 0, name)));
    }

    /**
     * Runs code on the event thread, as a user's gesture, and waits until the program is idle; the
     * dialogs it showed have been answered by then.
     */
    public static void perform(Code code) {
        edt(code);
        Dialogs.stopWaiting();
        idle();
    }

    public interface Code {
        void run() throws Exception;
    }

    /**
     * Runs code on the event thread and waits for it.
     */
    public static void edt(Code code) {
        edt(() -> {
            code.run();
            return null;
        });
    }

    /**
     * Runs code on the event thread and gives its result.
     */
    public static <T> T edt(Callable<T> code) {
        if (SwingUtilities.isEventDispatchThread())
            throw new IllegalStateException("already on the event thread");
        Object[] result = new Object[2];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result[0] = code.call();
                } catch (Throwable t) {
                    result[1] = t;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (result[1] instanceof RuntimeException)
            throw (RuntimeException)result[1];
        if (result[1] instanceof Error)
            throw (Error)result[1];
        if (result[1] != null)
            throw new RuntimeException((Throwable)result[1]);
        return (T)result[0];
    }

    /**
     * Waits until the window system has handed on its events (a new window's first paint among
     * them) and the event queue has run them all.
     */
    public static void idle() {
        try {
            robot.waitForIdle();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits, idle between the looks, until the condition holds; fails if it still does not hold
     * after two minutes.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 120_000_000_000L;
        while (!edt(condition::getAsBoolean)) {
            if (System.nanoTime() > end)
                throw new AssertionError("the condition never held");
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * The application's document windows, in its order.
     */
    public static List<DocumentWindow> windows() {
        return Collections.list((Enumeration<DocumentWindow>)get().getWindows());
    }

    /**
     * The map's layer of this name.
     */
    public static Layer layer(Map map, String name) {
        for (Enumeration e = map.getLayerEnumeration(); e.hasMoreElements(); ) {
            Layer l = (Layer)e.nextElement();
            if (name.equals(l.getName()))
                return l;
        }
        throw new AssertionError("no layer " + name);
    }

    /**
     * The item with this text in the menu bar, searched through the submenus; null if none.
     */
    public static JMenuItem menuItem(JMenuBar bar, String text) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenuItem item = menuItem(bar.getMenu(i), text);
            if (item != null)
                return item;
        }
        return null;
    }

    public static JMenuItem menuItem(JMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item != null && text.equals(item.getText()))
                return item;
            if (item instanceof JMenu && menuItem((JMenu)item, text) != null)
                return menuItem((JMenu)item, text);
        }
        return null;
    }

    /**
     * Import and export parameters without an application: the map and a stream are all the map
     * reader and writer use.
     */
    public static ImportExportParams params(final Map map, final InputStream in, final OutputStream out) {
        return new ImportExportParams(null) {
            public Map getMap() { return map; }
            public InputStream getInputStream() { return in; }
            public OutputStream getOutputStream() { return out; }
        };
    }

    /**
     * The map written by the map writer and read back by the map reader.
     */
    public static Map saveAndOpen(Map map) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new MapWriter().exportData(params(map, null, bytes));
        Map read = new Map();
        new MapReader().importData(params(read, new ByteArrayInputStream(bytes.toByteArray()), null));
        return read;
    }

    /**
     * Waits for a shown window with this title, and for the program to be idle after it opened.
     */
    public static Window waitForWindow(String title) throws InterruptedException {
        Window[] found = new Window[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && title.equals(w instanceof JDialog ? ((JDialog)w).getTitle()
                        : w instanceof java.awt.Frame ? ((java.awt.Frame)w).getTitle() : null))
                    found[0] = w;
            return found[0] != null;
        });
        idle();
        return found[0];
    }

    /**
     * The first component of a type inside a container; for buttons, the one with this text (any if null).
     */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText())))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container)child, type, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /**
     * The view painted into an image of its size.
     */
    public static BufferedImage paint(MapView view) {
        BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        view.paint(g);
        g.dispose();
        return image;
    }

    /**
     * A GIF file of the given name in the folder, filled with one colour.
     */
    public static File gif(File folder, String name, int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        File file = new File(folder, name);
        ImageIO.write(image, "gif", file);
        return file;
    }

    /**
     * Whether this process holds a file open whose path ends so (read from /proc, on Linux).
     */
    public static boolean isOpen(String end) throws IOException {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().endsWith(end);
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }
}
