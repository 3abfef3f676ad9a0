/*
 * Checks that a layer's data loads as soon as the layer is added or given its source. Each test
 * writes a small red GIF into a temporary folder and drives the application through menus,
 * prepared dialog answers and the layer panel. It then reads a pixel of the painted view or checks
 * that the layer holds an image.
 */
package com.jhlabs.map;

import static com.jhlabs.map.TestApplication.edt;
import static com.jhlabs.map.TestApplication.find;
import static com.jhlabs.map.TestApplication.menuItem;
import static com.jhlabs.map.TestApplication.perform;
import static com.jhlabs.map.TestApplication.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jhlabs.map.layer.RasterLayer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A layer's data is loaded as soon as the layer is added or given its source, without waiting
 * for a change of the view. Needs a display (e.g. Xvfb).
 */
class LayerLoadingTest {
    @TempDir
    File folder;

    static MapWindow window() {
        return (MapWindow)TestApplication.get().getCurrentDocumentWindow();
    }

    @Test
    void anImportedImageShowsOnAWorldMapAtOnce() throws Exception {
        File gif = TestApplication.gif(folder, "red.gif", 8, 8, Color.red);
        perform(() -> menuItem(window().getMenuBar(), "World.jmv").doClick(0));
        MapView view = window().getMapView();
        // The answer to the Open dialog is registered before run("import"), so it is in place when
        // the import shows its file chooser.
        Dialogs.answer("Open", w -> find(w, JFileChooser.class, null).setSelectedFile(gif));
        run("import");
        BufferedImage shown = edt(() -> TestApplication.paint(view));
        // The pixel 5 right of and 5 below the view's centre must be pure red; the mask drops the
        // alpha byte.
        assertEquals(0xff0000, shown.getRGB(view.getWidth() / 2 + 5, view.getHeight() / 2 + 5) & 0xffffff);
    }

    @Test
    void editLayerLoadsTheSourceWhenOnlineIsTickedWithIt() throws Exception {
        File gif = TestApplication.gif(folder, "red.gif", 8, 8, Color.red);
        run("new");
        MapWindow window = window();
        RasterLayer raster = new RasterLayer("Image");
        LayerPanel panel = edt(() -> (LayerPanel)find(window.getContentPane(), Inspector.class, null).getComponentAt(0));
        perform(() -> {
            window.getMapView().getMap().addLayer(raster);
            // The layer starts offline, so only the dialog's Online tick together with the new
            // source can make it load.
            raster.setOnline(false);
            find(panel, JList.class, null).setSelectedValue(raster, false);
        });
        Dialogs.answer("OK", w -> {
            // The source URL goes into the dialog's second text field, at index 1 of the text
            // fields found.
            Dialogs.findAll(w, JTextField.class).get(1).setText(gif.toURI().toString());
            find(w, JCheckBox.class, "Online").setSelected(true);
        });
        perform(() -> find(panel, JButton.class, "Edit").doClick());
        // A non-null layer image right after Edit shows that loading happened without any change
        // of the view.
        assertNotNull(raster.getLayerImage(), "the source is loaded");
    }
}
