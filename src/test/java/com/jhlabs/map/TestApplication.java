package com.jhlabs.map;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

/**
 * The one application shared by the tests of a JVM (needs a display, e.g. Xvfb), lookups of the
 * windows and controls it shows, and a view painted into an image.
 */
public class TestApplication {

    /**
     * The running application, started on first use.
     */
    public static synchronized MapApplication get() {
        MapApplication app = MapApplication.getInstance();
        return app != null ? app : new MapApplication(new String[0]);
    }

    /**
     * Waits up to 10 s for a shown window with this title.
     */
    public static Window waitForWindow(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && title.equals(w instanceof JDialog ? ((JDialog)w).getTitle()
                        : w instanceof java.awt.Frame ? ((java.awt.Frame)w).getTitle() : null))
                    return w;
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + title);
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
}
