/*
 * Builds the map application's commands as Swing actions for clipboard editing, zoom, pan, view
 * undo and redo, render quality, import, export, preview and print, and registers them with the
 * base DocumentController. It also fills the "(tools)", "(exportModules)" and "(templates)" menu
 * entries and carries out file and URL import, export, printing and revert. Each nested action
 * holds the controller and reaches the current map, view and document through MapAction helpers;
 * many call controller.enableCommands() after a change so that other actions re-read their
 * isEnabled and isChecked state. Imports follow one path: choose a MapImport module by content
 * type or extension, wrap the stream for gzip when needed, pass ImportExportParams to the module,
 * then repaint the map.
 */
package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.app.Checkable;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentController;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.app.StatusDisplay;
import com.jhlabs.map.action.PrintAreaAction;
import com.jhlabs.map.action.ZoomToLocationAction;
import com.jhlabs.map.proj.ProjectionCustomizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitorInputStream;

/**
 * The Map Document Controller. Controls assembling of menus,
 * toolbars and commands.
 */

public class MapController extends DocumentController implements ActionListener, StatusDisplay {
    protected ResourceBundle mapResources;

    /**
     * These three fields hold the instances created in registerActions and stay null until that
     * method has run.
     */
    public CopyAction copyAction;
    public ClearAction clearAction;
    public ClearPointsAction clearPointsAction;

    /**
     * Shows the current viewport in a new frame, drawn onto a landscape page at preview scale.
     */
    static class PrintPreviewAction extends MapAction {
        private final MapController controller;
        
        public PrintPreviewAction(MapController controller) {
            // The first argument is the action's name key; the third names its toolbar icon, the
            // pattern used by most actions below.
            super("printPreview", null, "PrintPreview24.gif");
            this.controller = controller;
            // Both tooltip texts come from the application's resources under printPreview.* keys.
            putValue(Action.SHORT_DESCRIPTION, localize("printPreview.shortDesc"));
            putValue(Action.LONG_DESCRIPTION, localize("printPreview.longDesc"));
        }

        public void actionPerformed(ActionEvent e) {
            Application application = getApplication();
            application.busyCursor(true);

            // make the printable
            PageFormat pageFormat = new PageFormat();
            // The orientation is fixed at landscape here, while doPrint takes its page format from
            // the printer's page dialog, so the preview and the printed page can differ.
            pageFormat.setOrientation(PageFormat.LANDSCAPE);
            // Both flags are true here; doPrint builds its printer with the first flag false.
            MapPrinter mapPainter = new MapPrinter(getMapView().getViewport(), true, true);

            // build a view to show the preview
            PrintPreviewView v = new PrintPreviewView(controller, mapPainter, pageFormat);
            // Each call makes a new frame; closing it only hides it.
            JFrame f = new JFrame("Print Preview");
            f.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            f.getContentPane().add(v);
            f.setSize(600, 400);
            f.show();

            application.busyCursor(false);
        }
    }

    /**
     * Paints one scaled page: the paper, the imageable area and page 0 of the MapPrinter.
     */
    static class PrintPreviewView extends JComponent {
        private final MapController controller;
        private MapPrinter mapPainter;
        private PageFormat pageFormat;

        public PrintPreviewView(MapController controller,
                                MapPrinter mapPainter, PageFormat pageFormat) {
            this.controller = controller;
            this.mapPainter = mapPainter;
            this.pageFormat = pageFormat;
            setBackground(Color.white);
        }

        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D)g;
            // The transform is saved so the scale and translation set below are undone at the end
            // and do not leak into later painting on this Graphics.
            AffineTransform saveTransform = g2d.getTransform();

            // set transform to fit page
            Dimension size = getSize();
            // The 16 pixels are split around the page by the centering below, leaving about 8
            // pixels on each side along the tighter axis.
            int margin = 16;
            double paperWidth = pageFormat.getWidth();
            double paperHeight = pageFormat.getHeight();
            // Scale maps page points to pixels; the smaller of the two keeps the whole page
            // visible. Example: a 616x416 component and a 792x612 page give xscale 600/792 = 0.758
            // and yscale 400/612 = 0.654, so 0.654 is used.
            double xscale = (size.width-margin)/paperWidth;
            double yscale = (size.height-margin)/paperHeight;
            double scale = Math.min(xscale, yscale);
            // Centers the scaled page; with the example above the offsets are (616 - 0.654*792)/2
            // ≈ 49 and (416 - 400)/2 = 8.
            g2d.translate((size.width-scale*paperWidth)/2, (size.height-scale*paperHeight)/2);
            g2d.scale(scale, scale);

            // draw "paper"
            Rectangle2D r = new Rectangle2D.Double(0, 0, paperWidth, paperHeight);
            g2d.setColor(Color.white);
            g2d.fill(r);
            g2d.setColor(Color.black);
            g2d.draw(r);

            // draw imageable border
            r = new Rectangle2D.Double(pageFormat.getImageableX(),
                                       pageFormat.getImageableY(),
                                       pageFormat.getImageableWidth(),
                                       pageFormat.getImageableHeight());
            g2d.setColor(Color.lightGray);
            g2d.draw(r);

            // draw the map
            mapPainter.print(g, pageFormat, 0);
            g2d.setTransform(saveTransform);
        }
    }

    /**
     * Cut action.
     */
    static class CutAction extends MapAction {
        /**
         * Held by the action; CutAction does not use it in its own code.
         */
        private final MapController controller;
        
        public CutAction(MapController controller) {
            super("cut", null, "Cut24.gif");
            this.controller = controller;
        }

        /**
         * Enabled only when something is selected and the active layer exists and is unlocked, the
         * same rule as ClearAction.
         */
        public boolean isEnabled() {
            Map map = getMap();
            if (map == null || map.numSelected() == 0)
                return false;
            Layer l = map.getActiveLayer();
            return l != null && !l.isLocked();
        }

        /**
         * Copies before clearing so the clipboard already holds the selected features when the
         * ClearTask removes them.
         */
        public void actionPerformed(ActionEvent e) {
            // does the same as copy and clear
            MapDocument document = getMapDocument();
            Application application = getMapApplication();
            document.copyToClipboard(MapApplication.clipboard);
            document.doTask(new ClearTask(getMap()));
        }
    }

    /**
     * Copy action.
     */
    static class CopyAction extends MapAction {
        private final MapController controller;
        
        public CopyAction(MapController controller) {
            super("copy", null, "Copy24.gif");
            this.controller = controller;
        }

        /**
         * Enabled whenever at least one feature is selected; layer locking does not matter for a
         * copy.
         */
        public boolean isEnabled() {
            Map map = getMap();
            return map != null && map.numSelected() != 0;
        }

        public void actionPerformed(ActionEvent event) {
            MapDocument mapDocument = getMapDocument();
            Application application = getMapApplication();
            mapDocument.copyToClipboard(MapApplication.clipboard);
            // Refreshes command states so PasteAction can become enabled now that the clipboard
            // holds map data.
            controller.enableCommands();
        }
    }
    
    /**
     * Paste action.
     */
    static class PasteAction extends MapAction {
        private final MapController controller;
        
        public PasteAction(MapController controller) {
            super("paste", null, "Paste24.gif");
            this.controller = controller;
        }

        /**
         * Enabled only when the active layer is unlocked and the shared MapApplication clipboard
         * holds content in MapSelection.mapFlavor.
         */
        public boolean isEnabled() {
            Map map = getMap();
            if (map == null)
                return false;
            Layer l = map.getActiveLayer();
            Application application = getMapApplication();
            // This action is passed as the requestor argument to getContents.
            Transferable t = MapApplication.clipboard.getContents(this);
            return t != null && l != null && !l.isLocked() &&
                   t.isDataFlavorSupported(MapSelection.mapFlavor);
        }

        /**
         * The isEnabled checks are repeated here, and the method returns quietly if any of them
         * fails.
         */
        public void actionPerformed(ActionEvent e) {
            MapDocument document = getMapDocument();
            Map map = getMap();
            if (map == null)
                return;
            Layer l = map.getActiveLayer();
            if (l == null || l.isLocked())
                return;
            Transferable t = MapApplication.clipboard.getContents(this);
            if (t == null || !t.isDataFlavorSupported(MapSelection.mapFlavor))
                return;
            try {
                Object object = t.getTransferData(MapSelection.mapFlavor);
                // Only a Collection payload is pasted, into the active layer through a PasteTask;
                // any other object is ignored.
                if (object instanceof Collection)
                    document.doTask(new PasteTask(map, (Collection)object, l));
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (UnsupportedFlavorException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Clear action.
     */
    static class ClearAction extends MapAction {
        private final MapController controller;

        public ClearAction(MapController controller) {
            super("clear", null, "Delete24.gif");
            this.controller = controller;
        }

        /**
         * Requires a selection and an unlocked active layer; clearing itself runs as a ClearTask
         * through the document's doTask.
         */
        public boolean isEnabled() {
            Map map = getMap();
            if (map == null || map.numSelected() == 0)
                return false;
            Layer l = map.getActiveLayer();
            return l != null && !l.isLocked();
        }

        public void actionPerformed(ActionEvent e) {
            getMapDocument().doTask(new ClearTask(getMap()));
        }
    }

    /**
     * Clear points action.
     */
    static class ClearPointsAction extends MapAction {
        private final MapController controller;

        public ClearPointsAction(MapController controller) {
            // Registered with a name key only and no icon.
            super("clearPoints");
            this.controller = controller;
        }

        /**
         * Same enabling rule as ClearAction, but the work is done by a ClearPointsTask.
         */
        public boolean isEnabled() {
            Map map = getMap();
            if (map == null || map.numSelected() == 0)
                return false;
            Layer l = map.getActiveLayer();
            return l != null && !l.isLocked();
        }

        public void actionPerformed(ActionEvent e) {
            getMapDocument().doTask(new ClearPointsTask(getMap()));
        }
    }

    /*
     * View Actions
     */

    /**
     * Zoom Action.
     */
    static class ZoomAction extends MapAction {
        private final MapController controller;
        private double factor;

        /**
         * A factor above 1 gives the "zoomIn" name and icon and anything else gives "zoomOut";
         * registerActions uses 1.5 and 1/1.5, so the two zooms undo each other's scale.
         */
        public ZoomAction(MapController controller, double factor) {
            super(factor > 1 ? "zoomIn" : "zoomOut", null,
                  factor > 1 ? "ZoomIn24.gif" : "ZoomOut24.gif");
            this.controller = controller;
            this.factor = factor;
        }

        public boolean isEnabled() {
            return getMapView() != null;
        }

        public void actionPerformed(ActionEvent e) {
            // The factor is passed straight to the view's zoomBy together with true.
            getMapView().zoomBy(factor, true);
            controller.enableCommands();
        }
    }

    /**
     * Zoom to Fit Action.
     */
    static class ZoomToFitAction extends MapAction {
        private final MapController controller;
        
        public ZoomToFitAction(MapController controller) {
            super("zoomToFit", null, "Zoom24.gif");
            this.controller = controller;
        }

        /**
         * Zoom to fit needs a map with at least one layer, tested through getTopLayer.
         */
        public boolean isEnabled() {
            Map map = getMap();
            return map != null && map.getTopLayer() != null;
        }

        public void actionPerformed(ActionEvent e) {
            getMapView().zoomToFit();
            controller.enableCommands();
        }
    }

    /**
     * Zoom to Layer Action.
     */
    static class ZoomToLayerAction extends MapAction {
        private final MapController controller;
        
        public ZoomToLayerAction(MapController controller) {
            super("zoomToLayer", null, "Zoom24.gif");
            this.controller = controller;
        }

        /**
         * Enabled only if the active layer reports bounds, because actionPerformed zooms to them
         * without a null check.
         */
        public boolean isEnabled() {
            Map map = getMap();
            return (map != null && map.getActiveLayer() != null &&
                    map.getActiveLayer().getBounds() != null);
        }

        public void actionPerformed(ActionEvent e) {
            Map map = getMap();
            getMapView().zoomTo(map.getActiveLayer().getBounds());
            controller.enableCommands();
        }
    }

    /**
     * Zoom to World Action.
     */
    static class ZoomToWorldAction extends MapAction {
        private final MapController controller;
        
        public ZoomToWorldAction(MapController controller) {
            // No isEnabled override here, so enabling follows MapAction's own rule.
            super("zoomToWorld");
            this.controller = controller;
        }

        public void actionPerformed(ActionEvent e) {
            getMapView().zoomToWorld();
            controller.enableCommands();
        }
    }

    /**
     * Zoom to Index Image Action.
     */
    static class ZoomToIndexAction extends MapAction {
        private final MapController controller;
        
        public ZoomToIndexAction(MapController controller) {
            super("zoomToIndex");
            this.controller = controller;
        }

        /**
         * Enabled only when the map has index bounds, the area that zoomToIndex targets.
         */
        public boolean isEnabled() {
            Map map = getMap();
            return map != null && map.getIndexBounds() != null;
        }

        public void actionPerformed(ActionEvent e) {
            getMapView().zoomToIndex();
            controller.enableCommands();
        }
    }

    /**
     * Zoom to Selection Action.
     */
    static class ZoomToSelectionAction extends MapAction {
        private final MapController controller;
        
        public ZoomToSelectionAction(MapController controller) {
            super("zoomToSelection");
            this.controller = controller;
        }

        /**
         * Enabled when at least one feature is selected.
         */
        public boolean isEnabled() {
            Map map = getMap();
            return (map != null && map.numSelected() != 0);
        }

        public void actionPerformed(ActionEvent e) {
            getMapView().zoomToSelection();
            controller.enableCommands();
        }
    }

    /**
     * Action used for panning.
     */
    static class PanAction extends MapAction {
        private final MapController controller;
        private int dx;
        private int dy;

        /**
         * The name is chosen from dx first, then dy: (-1,0) panLeft, (1,0) panRight, (0,-1) panUp
         * and (0,1) panDown; (0,0) would fall through to panDown.
         */
        public PanAction(MapController controller, int dx, int dy) {
            super(dx < 0 ? "panLeft" : dx > 0 ? "panRight" : 
                            dy < 0 ? "panUp" : "panDown");
            this.controller = controller;
            this.dx = dx;
            this.dy = dy;
            // The icon file is the action name plus ".gif", for example "panLeft.gif".
            putValue(Action.SMALL_ICON, loadIcon((String)getValue(Action.NAME) + ".gif"));
        }

        public void actionPerformed(ActionEvent e) {
            Dimension size = getMapView().getSize();
            // scroll half a view
            getMapView().translateBy(-dx*size.width/2, dy*size.height/2, true);
            controller.enableCommands();
        }
    }

    /**
     * Overview window Action.
     */
    static class OverviewAction extends MapAction {
        private final MapController controller;

        public OverviewAction(MapController controller) {
            super("showOverview");
            this.controller = controller;
        }

        /**
         * Only one overview per document: if one exists it is brought to the front and nothing new
         * is built.
         */
        public void actionPerformed(ActionEvent e) {
            MapDocument document = getMapDocument();
            if (document.overviewWindow != null) {
                document.overviewWindow.toFront();
                return;
            }

            Rectangle2D r;
            URL imageUrl;
            MapApplication app = (MapApplication)getApplication();

            Map map = document.getMap();
            // The overview needs both the map's index bounds and its index image URL; if either is
            // missing the action does nothing.
            r = map.getIndexBounds();
            imageUrl = map.getIndexImage();
            
            if (r == null || imageUrl == null)
                return;
            
            // The image is loaded synchronously through the MediaTracker, with a status message
            // while waiting; an interrupt is ignored and creation goes on.
            Image image = getFrame().getToolkit().getImage(imageUrl);
            MediaTracker tracker = new MediaTracker(getFrame());
            tracker.addImage(image, 0);
            try {
                controller.showMessage("Loading image " + imageUrl + "...");
                tracker.waitForID(0);
            } catch (InterruptedException ex) {}
            
            // The document is marked not reusable so makeWindow opens a second window instead of
            // reusing the current one, as newView does.
            document.setReusable(false);
            // Passes Boolean true as the window argument, where newView passes null.
            MapWindow overviewWindow = (MapWindow)app.makeWindow(document, new Boolean(true));
            MapView view = overviewWindow.getMapView();
            view.getViewport().setBackgroundImage(image);
            view.getViewport().setBackgroundBounds(r);
            // The preferred size is the image's pixel size, and pack() then sizes the window to
            // fit it.
            overviewWindow.setSize(100, 100);
            view.setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
            overviewWindow.pack();
            // Zooming to the index bounds lines the map up with the background image, which covers
            // those same bounds.
            view.zoomTo(r);

            // The window is stored on the document so the next invocation finds it and only brings
            // it to the front.
            document.overviewWindow = overviewWindow;
            controller.showMessage("");
        }
    }

    /**
     * Info Action.
     */
    static class InspectorAction extends MapAction {
        private final MapController controller;
        
        public InspectorAction(MapController controller) {
            super("inspector", null, "inspector.gif");
            this.controller = controller;
        }

        /**
         * Toggles the map window's inspector, with a busy cursor while that runs.
         */
        public void actionPerformed(ActionEvent e) {
            busyCursor(true);
            MapDocument document = getMapDocument();
            MapWindow window = getMapWindow();
            window.toggleInspector();
            busyCursor(false);
        }
    }

    /**
     * Repaint Action. Forces a repaint.
     */
    static class RepaintAction extends MapAction {
        private final MapController controller;
        
        public RepaintAction(MapController controller) {
            super("repaint", null, "Refresh24.gif");
            this.controller = controller;
        }

        public void actionPerformed(ActionEvent e) {
            // force a repaint
            getMapView().reload();
        }
    }

    /**
     * Projection Dialog Action.
     */
    static class EditProjectionAction extends MapAction {
        private final MapController controller;

        public EditProjectionAction(MapController controller) {
            super("editProjection");
            this.controller = controller;
        }

        /**
         * Reports the view's isWorldMap flag as the checked state.
         */
        public boolean isChecked() {
            return getMapView().isWorldMap();
        }

        public void actionPerformed(ActionEvent e) {
            // A new customizer is made on each invocation, parented to the frame and bound to the
            // current view.
            ProjectionCustomizer editProjectionDialog = 
                    new ProjectionCustomizer(getFrame(), getMapView());

            // The dialog starts from the view's current projection object.
            editProjectionDialog.setObject(getMapView().getProjection());
            editProjectionDialog.setVisible(true);
        }
    }

    /**
     * Import Action. Import a Map from a file.
     */
    static class ImportAction extends MapAction {
        private final MapController controller;
        
        public ImportAction(MapController controller) {
            super("import", null, "Import24.gif");
            this.controller = controller;
        }

        public void actionPerformed(ActionEvent e) {
            // Delegates to doImport, which asks for a file and imports it into the current map.
            controller.doImport(getMap());
        }
    }

    /**
     * Import URL Action. Import a Map from an URL.
     */
    static class ImportURLAction extends MapAction {
        private final MapController controller;
        
        public ImportURLAction(MapController controller) {
            super("importURL");
            this.controller = controller;
        }

        public void actionPerformed(ActionEvent e) {
            // Delegates to doImportURL, which asks the user for a URL.
            controller.doImportURL(getMap());
        }
    }

    /**
     * Export Action. Export a Map to a file.
     */
    static class ExportAction extends MapAction {
        private final MapController controller;
        private MapExport export;

        /**
         * One ExportAction is made per export module, named by that module's toString().
         */
        public ExportAction(MapController controller, MapExport export) {
            super(export.toString());
            this.controller = controller;
            this.export = export;
        }

        public void actionPerformed(ActionEvent e) {
            controller.doExport(getMap(), export);
        }
    }

    /**
     * Edit the active tool.
     */
    static class EditToolAction extends MapAction {
        private final MapController controller;
        
        public EditToolAction(MapController controller) {
            super("editTool");
            this.controller = controller;
        }

        /**
         * Enabled only when the view has a tool whose canCustomize returns true.
         */
        public boolean isEnabled() {
            MapView view = getMapView();
            if (view == null)
                return false;
            Tool tool = view.getTool();
            return tool != null && tool.canCustomize();
        }

        public void actionPerformed(ActionEvent event) {
            Tool tool = getMapView().getTool();
            busyCursor(true);
            // Any exception from the tool's dialog is swallowed so the busy cursor is always
            // turned off below.
            try {
                tool.customize(getFrame());
            } catch (Exception ex) {
            }
            busyCursor(false);
        }
    }

    static class ScaleBarAction extends MapAction implements Checkable {
        private final MapController controller;

        public ScaleBarAction(MapController controller) {
            super("scaleBar");
            this.controller = controller;
        }

        /**
         * The checked state mirrors the view's scale bar flag, so the menu check follows the
         * toggle below.
         */
        public boolean isChecked() {
            return getMapView().getShowScaleBar();
        }

        public void actionPerformed(ActionEvent e) {
            MapView view = getMapView();
            // Flips the flag, then repaints the map so the scale bar appears or disappears at
            // once.
            view.setShowScaleBar(!view.getShowScaleBar());
            view.repaintMap();
        }
    }

    /**
     * New View Action.
     */
    static class NewViewAction extends MapAction {
        private final MapController controller;
        
        public NewViewAction(MapController controller) {
            super("newView");
            this.controller = controller;
        }

        /**
         * Disabled for overview views, so the overview window cannot spawn further views.
         */
        public boolean isEnabled() {
            MapView view = getMapView();
            return view != null && !view.isOverview();
        }

        public void actionPerformed(ActionEvent e) {
            MapView view = getMapView();

            // make a new View for this Map
            controller.newView(getMapDocument(),
                               view != null? view.getViewBounds(): null);
        }
    }

    static class MapPropertiesAction extends MapAction {
        private final MapController controller;
        
        public MapPropertiesAction(MapController controller) {
            super("mapProperties");
            this.controller = controller;
        }

        public void actionPerformed(ActionEvent e) {
            // Opens an EditMapDialog on the current map.
            EditMapDialog dialog = new EditMapDialog(getMapApplication(), getMap());
            dialog.setVisible(true);
        }
    }

    /**
     * Map Undo Action.
     * Undoes the last View change.
     */
    static class UndoViewAction extends MapAction {
        private final MapController controller;
        
        public UndoViewAction(MapController controller) {
            super("undoView", null, "Back24.gif");
            this.controller = controller;
        }

        /**
         * Uses the view's own undoManager, which tracks view changes, not the document's undo
         * manager.
         */
        public boolean isEnabled() {
            MapView view = getMapView();
            return view != null && view.undoManager.canUndo();
        }

        public void actionPerformed(ActionEvent e) {
            MapView view = getMapView();
            // After undoing, the map is repainted and command states refreshed so the undo and
            // redo buttons match the new history position.
            view.undoManager.undo();
            view.repaintMap();
            controller.enableCommands();
        }
    }

    /**
     * Map Redo Action.
     * Redoes the last View change.
     */
    static class RedoViewAction extends MapAction {
        private final MapController controller;
        
        public RedoViewAction(MapController controller) {
            super("redoView", null, "Forward24.gif");
            this.controller = controller;
        }

        public boolean isEnabled() {
            MapView view = getMapView();
            // Mirror of UndoViewAction: enabled only while the view's undo manager can redo.
            return view != null && view.undoManager.canRedo();
        }

        public void actionPerformed(ActionEvent e) {
            MapView view = getMapView();
            view.undoManager.redo();
            view.repaintMap();
            controller.enableCommands();
        }
    }

    /**
     * Select All Action.
     */
    static class SelectAllAction extends MapAction {
        private final MapController controller;

        public SelectAllAction(MapController controller) {
            super("selectAll");
            this.controller = controller;
        }

        public void actionPerformed(ActionEvent e) {
            Map map = getMap();
            // The selection change is wrapped in startSelectionUpdate and endSelectionUpdate; keep
            // any added selection code between the two.
            map.startSelectionUpdate();
            map.selectAll();
            map.endSelectionUpdate();
        }
    }

    /**
     * Select None Action.
     */
    static class SelectNoneAction extends MapAction {
        private final MapController controller;

        public SelectNoneAction(MapController controller) {
            super("selectNone");
            this.controller = controller;
        }

        public void actionPerformed(ActionEvent e) {
            Map map = getMap();
            // Same bracketing as SelectAllAction, around deselectAll.
            map.startSelectionUpdate();
            map.deselectAll();
            map.endSelectionUpdate();
        }
    }

    /**
     * Edit the selected Object's properties.
     */
    static class ObjectPropertiesAction extends MapAction {
        private final MapController controller;
        
        public ObjectPropertiesAction(MapController controller) {
            super("objectProperties", null, "Edit24.gif");
            this.controller = controller;
        }

        /**
         * Enabled only when exactly one feature is selected, because the properties editor works
         * on a single object.
         */
        public boolean isEnabled() {
            Map map = getMap();
            return map != null && map.numSelected() == 1;
        }

        public void actionPerformed(ActionEvent e) {
            Map map = getMap();
            Feature feature = map.selectedObject();
            // selectedObject may still return null, which is checked before editing.
            if (feature != null)
                feature.editProperties(getMapView());
        }
    }

    /**
     * Change the View's current tool.
     * This gets attached to menu items for adding Tools to the View.
     */
    static class SelectToolAction extends MapAction {
        private final MapController controller;
        /**
         * Also read by linkToolMenu, which uses it to match menu items to tools in a window's tool
         * box.
         */
        private Tool tool;

        public SelectToolAction(MapController controller, Tool tool) {
            super("selectTool");
            this.controller = controller;
            this.tool = tool;
        }

        /**
         * Sets this item's tool on the current view.
         */
        public void actionPerformed(ActionEvent e) {
            getMapView().setTool(tool);
        }
    }

    /**
     * Changes the MapView's rendering mode to either fast
     * or high-quality.
     */
    static class RenderQualityAction extends MapAction implements Checkable {
        private final MapController controller;
        private int quality;

        public RenderQualityAction(MapController controller, int quality) {
            // QUALITY is named "renderQuality" and any other value is named "renderInteractive".
            super(quality == MapPainter.QUALITY ? "renderQuality" : "renderInteractive");
            this.controller = controller;
            this.quality = quality;
        }

        /**
         * Checked when the view's render type equals this action's mode, so the two registered
         * instances behave like a radio pair.
         */
        public boolean isChecked() {
            return getMapView().getRenderType() == quality;
        }

        public void actionPerformed(ActionEvent e) {
            // Nothing is done when the chosen mode is already active; otherwise the map is
            // repainted in the new mode and command states refreshed.
            if (quality != getMapView().getRenderType()) {
                getMapView().setRenderType(quality);
                getMap().repaint();
                controller.enableCommands();
            }
        }
    }

    /**
     * Open from a local template file.
     */
    static class OpenTemplateAction extends MapAction {
        private final MapController controller;
        private File file;

        public OpenTemplateAction(MapController controller, File file) {
            // Every template action shares the name key "template"; addSpecialMenuItem labels each
            // menu item with the file name instead.
            super("template");
            this.controller = controller;
            this.file = file;
        }

        public void actionPerformed(ActionEvent e) {
            // Opens the given template file through the map application.
            getMapApplication().openTemplate(file);
        }
    }

    /**
     * Constructor.
     */
    public MapController(MapApplication application) {
        // The application is kept by the base controller and later cast to MapApplication wherever
        // map-specific calls are needed.
        super(application);
    }

    protected void registerActions() {
        // The base controller's actions are registered first, then the map actions.
        super.registerActions();

        registerAction(new CutAction(this));
        // Copy, clear and clear-points are also kept in the public fields so other code can reach
        // them directly.
        registerAction(copyAction = new CopyAction(this));
        registerAction(new PasteAction(this));
        registerAction(clearAction = new ClearAction(this));
        registerAction(clearPointsAction = new ClearPointsAction(this));
        registerAction(new EditToolAction(this));
        registerAction(new ImportAction(this));
        registerAction(new ImportURLAction(this));

        // Zoom factors 1.5 and 1/1.5: zooming in and then out returns to the original scale.
        registerAction(new ZoomAction(this, 1.5));
        registerAction(new ZoomAction(this, 1/1.5));
        registerAction(new ZoomToFitAction(this));
        registerAction(new ZoomToLayerAction(this));
        registerAction(new ZoomToWorldAction(this));
        registerAction(new ZoomToIndexAction(this));
        registerAction(new ZoomToSelectionAction(this));
        registerAction(new ZoomToLocationAction());
        // Four pan actions, one per direction; see PanAction for how each is named.
        registerAction(new PanAction(this, -1, 0));
        registerAction(new PanAction(this,  1, 0));
        registerAction(new PanAction(this,  0,-1));
        registerAction(new PanAction(this,  0, 1));
        registerAction(new UndoViewAction(this));
        registerAction(new RedoViewAction(this));
        registerAction(new SelectAllAction(this));
        registerAction(new SelectNoneAction(this));
        registerAction(new InspectorAction(this));
        registerAction(new NewViewAction(this));
        registerAction(new OverviewAction(this));
        registerAction(new PrintAreaAction());
        registerAction(new PrintPreviewAction(this));
        registerAction(new EditProjectionAction(this));
        registerAction(new RepaintAction(this));
        registerAction(new ScaleBarAction(this));
        registerAction(new MapPropertiesAction(this));
        registerAction(new ObjectPropertiesAction(this));
        registerAction(new EditToolAction(this));

        // Both render modes are registered; RenderQualityAction's isChecked marks which one is
        // active.
        registerAction(new RenderQualityAction(this, MapPainter.INTERACTIVE));
        registerAction(new RenderQualityAction(this, MapPainter.QUALITY));
    }

    /**
     * Make a Map Window.
     * Attach menu bars and toolbars.
     * 
     *   @param document  the document for this window
     *   @param args  used to specify additional parameters
     *   @returns  the new document window
     */
    public DocumentWindow makeDocumentWindow(Document document, Object args) {
        // args is passed unchanged to the MapWindow constructor.
        MapWindow w = new MapWindow((MapDocument)document, this, args);
        // Refreshes command states once the window exists so its actions match the document.
        enableCommands();
        return w;
    }

    /**
     * Revert re-reads the document's file into a fresh map and shows it in every view of the
     * document; if the file cannot be read the document stays as it is.
     */
    public void revertDocument(Document document) {
        // The document is reloaded into a new Map, and its views are switched only after that load
        // succeeds.
        MapDocument mapDocument = (MapDocument)document;
        MapApplication mapApplication = (MapApplication)application;
        Map map = new Map();
        // Default units are set before importing so the importer reads the file under them.
        map.setUnits(mapApplication.getDefaultUnits());
        // importFile returns true only if a MapReader module read the file, so a file in another
        // format or a failed read leaves the document untouched.
        if (!importFile(map, document.getFile()))
            return;
        try {
            // A failure to load layers is reported, but the revert still goes ahead with the
            // imported map.
            mapApplication.loadLayers(map);
        } catch (IOException e) {
            getApplication().reportException(MapApplication.exceptionMessage(e), "Error", e);
        }
        mapDocument.map = map;
        // Each MapWindow among the document's views is pointed at the document again so it shows
        // the new map.
        for (Enumeration e = document.getViews(); e.hasMoreElements(); ) {
            Object view = e.nextElement();
            if (view instanceof MapWindow)
                ((MapWindow)view).setDocument(mapDocument);
        }
        // The undo history is cleared so old edits cannot be applied to the new map.
        document.getUndoManager().discardAllEdits();
        super.revertDocument(document);
    }

    /**
     * Get the application.
     */
    public Application getApplication() {
        return application;
    }
    
    /**
     * Make a new "view" of the map by creating a new MapWindow,
     * optionally zoomed to the given bounds.
     */
    public void newView(MapDocument document, Rectangle2D r) {
        // to create another view, first make sure the window isn't re-used
        document.setReusable(false);

        // The document is marked not reusable above, so makeWindow opens a new window; null is
        // passed as its argument.
        MapWindow w = (MapWindow)application.makeWindow(document, null);
        // Without bounds the new window keeps its default extent.
        if (r != null)
            w.getMapView().zoomTo(r);
    }

    /**
     * Construct a new toolbar.
     * you can override this method. usually you call:
     *              JToolBar bar = super.makeToolbar();
     *              bar.setBorder(BorderFactory.createEtchedBorder());
     * and then add your own components.
     * 
     *   @returns  a new JToolbar
     */
    protected JToolBar makeToolbar() {
        JToolBar toolBar = super.makeToolbar();
        // Adds an etched border to the base class's toolbar.
        toolBar.setBorder(BorderFactory.createEtchedBorder());
        return toolBar;
    }

    /**
     * Add a special menu item to the given menu.
     */
    public void addSpecialMenuItem(DocumentWindow w, JMenu menu, String name) {
        // Handles three placeholder names from the menu definition; any other name goes to the
        // base class.
        JMenuItem item;
        MapApplication mapApplication = (MapApplication)application;

        if (name.equals("(tools)")) {
            // don't have each window keep its own collection of tools,
            // but instead forward to the application's Tool cache.
            Tool tool;
            // The ButtonGroup makes the tool items mutually exclusive, so only one tool shows as
            // current.
            ButtonGroup group = new ButtonGroup();

            Enumeration e = mapApplication.getTools();
            while (e.hasMoreElements()) {
                tool = (Tool)e.nextElement();
                // Each item is labelled with the tool's tooltip text.
                item = new JRadioButtonMenuItem(tool.getToolTipText());
                menu.add(item);
                group.add(item);
                // A SelectToolAction is the listener; linkToolMenu later finds tool items by this
                // listener type.
                item.addActionListener(new SelectToolAction(this, tool));

                // When the application's tool box already exists the item is linked now; otherwise
                // linkToolMenu does the linking later.
                if (mapApplication.toolBox != null)
                    mapApplication.toolBox.addToolMenuItem((JRadioButtonMenuItem)item, tool);
            }
        }
        else if (name.equals("(exportModules)")) {
            JMenu exportMenu;
            // Export modules go into a localized "export" submenu, one item per module.
            menu.add(exportMenu = new JMenu(localize("export")));

            Enumeration e = mapApplication.getExportModules();
            while (e.hasMoreElements()) {
                MapExport export = (MapExport)e.nextElement();
                exportMenu.add(makeMenuItem(new ExportAction(this, export), null));
            }
        }
        else if (name.equals("(templates)")) {
            JMenu templateMenu;
            menu.add(templateMenu = new JMenu(localize("templates")));

            // One submenu item per template file, labelled with the file name.
            Enumeration e = mapApplication.getTemplates().elements();
            while (e.hasMoreElements()) {
                File file = (File)e.nextElement();
                item = new JMenuItem(file.getName());
                templateMenu.add(item);
                item.addActionListener(new OpenTemplateAction(this, file));
            }
        }
        else
            super.addSpecialMenuItem(w, menu, name);
    }

    /**
     * Links the (tools) menu items of a window's menu bar to the window's tool box, which is made
     * after the menu bar, so that the items follow its current and enabled tools.
     */
    public void linkToolMenu(JMenuBar menuBar, ToolBox toolBox) {
        // Only items directly inside top-level menus are checked; tool items placed in nested
        // submenus are not found.
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            // getMenu returns null for a menu bar entry that is not a JMenu, so such entries are
            // skipped.
            for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (!(item instanceof JRadioButtonMenuItem))
                    continue;
                // A radio item is a tool item only if one of its listeners is a SelectToolAction;
                // other radio items are left alone.
                ActionListener[] listeners = item.getActionListeners();
                for (int k = 0; k < listeners.length; k++) {
                    if (listeners[k] instanceof SelectToolAction) {
                        Tool tool = ((SelectToolAction)listeners[k]).tool;
                        toolBox.addToolMenuItem((JRadioButtonMenuItem)item, tool);
                        // Selects the item whose tool is the tool box's current tool and clears
                        // the rest.
                        item.setSelected(tool == toolBox.getTool());
                    }
                }
            }
        }
    }

    /**
     * Get a localized string.
     */
    public String localize(String name) {
        // Delegates to the application's localize.
        return application.localize(name);
    }

    /**
     * Import all of the files in the given collection.
     */
    public void importFiles(Map map, Collection files) {
        // Files are imported one at a time into the same map; importFile reports its own failures,
        // so one bad file does not stop the rest.
        Iterator it = files.iterator();
        while (it.hasNext()) {
            File file = (File)it.next();
            importFile(map, file);
        }
    }

    /**
     * Import a single map file from the given file. 
     * @return true if this data source is of Map format
     */
    public boolean importFile(Map map, File file) {
        // Stays false unless the chosen module is a MapReader and its import finished without an
        // exception.
        boolean isMapFile = false;
        MapApplication mapApplication = (MapApplication)application;

        // checkExistingFile may return a different file; null means there is nothing to import.
        file = mapApplication.checkExistingFile(file);
        if (file == null)
            return false;

        showMessage("Importing file: " + file);
        try {
            boolean isCompressed = false;
            String fileName = file.getName();
            int index = fileName.lastIndexOf('.');

            // look at the first bytes of the file for the gzip signature
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            // The mark lets the first two bytes be read and then reset, so the import module still
            // sees the stream from its first byte.
            bis.mark(8);
            // read() returns -1 at end of file, and -1 & 0xff is 255, so a short or empty file is
            // never taken for gzip.
            int b1 = bis.read() & 0xff;
            int b2 = bis.read() & 0xff;
            bis.reset();
            if (b1 == 0x1f && b2 == 0x8b)
                isCompressed = true;

            // The extension includes the dot and is lower-cased: "Roads.SHP" gives ".shp" and a
            // name with no dot gives "".
            String extension = index < 0? "": fileName.substring(index).toLowerCase();
            // A ".gz" suffix is removed and the inner extension used: "roads.shp.gz" gives ".shp"
            // and marks the file compressed, while "data.gz" gives "".
            if (extension.equals(".gz")) {
                fileName = fileName.substring(0, index);
                index = fileName.lastIndexOf('.');
                extension = index < 0? "": fileName.substring(index).toLowerCase();
                isCompressed = true;
            }

            // The module is picked by extension alone; with no module the IOException below is
            // reported like any other import error.
            MapImport m = mapApplication.getImportModule(extension);
            if (m == null)
                throw new IOException("Not a recognized file format");
            // The progress monitor wraps the raw buffered stream and the GZIP stream wraps it, so
            // progress is counted in compressed bytes.
            InputStream in = new ProgressMonitorInputStream(application.getFrame(),
                        "Importing " + file.getName(), bis);
            if (isCompressed)
                in = new GZIPInputStream(in);
            m.importData(new ImportExportParams(map, file, in));
            // Only a MapReader import counts as a map file, which revertDocument relies on.
            isMapFile = m instanceof MapReader;
            in.close();
            map.repaint();
        } catch (Exception e) {
            // Stack traces are printed only when debugging is on; the user always gets the message
            // below.
            if (Application.debugLevel > 0)
                e.printStackTrace();
            String msg = e.getMessage();
            if (msg == null)
                msg = "";
            // The "cantOpenFile" pattern from commonResources gets the file name and the exception
            // message, with a null message replaced by "".
            Object[] arguments = { file.getName(), msg };
            String message = MessageFormat.format(commonResources.getString("cantOpenFile"), arguments);
            //trap error
            getApplication().reportException(message, "Error", e);
        }
        // The status line and progress are cleared whether the import succeeded or not.
        showMessage("");
        showProgress(0);

        return isMapFile;
    }

    /**
     * Import Map from an URL resource into the given Map.
     */
    public void importURL(Map map, URL url) {
        // With a null layer the import module decides where the data goes.
        importURL(map, url, null);
    }

    /**
     * Import Map from an URL resource. If a layer is supplied, data is
     * imported into it, otherwise a new layer is added to the given Map.
     */
    public void importURL(Map map, URL url, Layer layer) {
        showMessage("Importing URL: " + url);
        try {
            boolean isCompressed = false;
            URLConnection connection = url.openConnection();
            // The connection's content type is tried first as the module key.
            String type = connection.getContentType();
            MapImport m = ((MapApplication)application).getImportModule(type);
            // no module for the content type, so check filename extension
            if (m == null) {
                // Only when no module matches the content type is the URL path's extension used,
                // with the same ".gz" stripping as importFile; compression is detected only
                // through that suffix, with no check of the first bytes.
                String fileName = url.getFile();
                int index = fileName.lastIndexOf('.');
                String extension = index < 0? "": fileName.substring(index).toLowerCase();
                if (extension.equals(".gz")) {
                    fileName = fileName.substring(0, index);
                    index = fileName.lastIndexOf('.');
                    extension = index < 0? "": fileName.substring(index).toLowerCase();
                    isCompressed = true;
                }

                m = ((MapApplication)application).getImportModule(extension);
            }
            if (m == null)
                throw new IOException("Not a recognized file format");

            // The stream comes straight from the connection, with no progress monitor, unlike
            // importFile.
            InputStream in = connection.getInputStream();
            if (isCompressed)
                in = new GZIPInputStream(in);

            ImportExportParams data = new ImportExportParams(map, url, in);
            // A supplied layer is passed through the params so the module adds its data to that
            // layer.
            if (layer != null)
                data.setLayer(layer);
            m.importData(data);
            in.close();
            map.repaint();
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg == null)
                msg = "";
            // Errors use the same "cantOpenFile" pattern, with the full URL in place of a file
            // name.
            Object[] arguments = { url.toString(), msg };
            String message = MessageFormat.format(commonResources.getString("cantOpenFile"), arguments);
            getApplication().reportException(message, "Error", e);
        }
        showMessage("");
        showProgress(0);
    }

    /**
     * Import into the given Map from an URL entered by the user.
     */
    public void doImportURL(Map map) {
        URL url = null;
        String s = null;
        try {
            // The entered text goes straight to the URL constructor; a MalformedURLException is
            // reported with the text through the "malformedURL" pattern.
            s = JOptionPane.showInputDialog("Enter a URL");
            url = new URL(s);
            importURL(map, url);
            // Command states are refreshed only after the import call returns normally.
            enableCommands();
        } catch (MalformedURLException e) {
            Object[] arguments = { s };
            String message = MessageFormat.format(localize("malformedURL"), arguments);
            getApplication().reportException(message, "Error", e);
        }
    }

    /**
     * Import Map that is prompted from the user.
     */
    public void doImport(Map map) {
        // A null file means no file was chosen; command states are refreshed either way.
        File file = getApplication().getFileToOpen();
        if (file != null)
            importFile(map, file);
        enableCommands();
    }

    /**
     * Export the Map to a file that is prompted from the user.
     */
    public void doExport(Map map, MapExport export) {
        File file = getApplication().getFileToSave();
        if (file != null) {
            // A name ending in ".gz", in any case, is written through gzip compression.
            boolean compress = file.getName().toLowerCase().endsWith(".gz");
            busyCursor(true);
            showMessage("Exporting as " + export);
            try {
                OutputStream out = new FileOutputStream(file);
                if (compress)
                    out = new GZIPOutputStream(out);
                export.exportData(new ImportExportParams(map, file, out));
                // Closing the GZIPOutputStream also writes the gzip trailer, so the close must
                // stay after exportData.
                out.close();
            } catch (Exception e) {
                if (Application.debugLevel > 0)
                    e.printStackTrace();
                // The status line shows the exception text, or the exception's toString when it
                // has no message, before the dialog is shown.
                String message = e.getMessage();
                if (message == null)
                    message = e.toString();
                showMessage(message);
                Object[] arguments = { file.getName(), e.getMessage() };
                message = MessageFormat.format(localize("cantSaveFile"), arguments);
                getApplication().reportException(message, "Error", e);
            }
            // The status is cleared and the cursor restored whether export succeeded or failed.
            showMessage("");
            busyCursor(false);
        }
    }

    /**
     * Prints the map.
     */
    public void doPrint(DocumentWindow window) {
        busyCursor(true);
        // The viewport of the window's MapView becomes a single-page Book in the format chosen by
        // the user.
        PrinterJob printJob = PrinterJob.getPrinterJob();
        if (printJob != null) {
            Book book = new Book();
            PageFormat pageFormat = printJob.defaultPage();
            Printable printable = new MapPrinter(((MapWindow)window).getMapView().getViewport(), false, true);
            // pageDialog returns the format passed in if the user cancels it, so printing
            // continues with the default page.
            pageFormat = printJob.pageDialog(pageFormat);
            book.append(printable, pageFormat);
            printJob.setPageable(book);

            // Nothing is printed if the print dialog is cancelled, but the busy cursor is still
            // cleared below.
            if (printJob.printDialog()) {
                showMessage("Printing...");
                try {
                    printJob.print();
                } catch (PrinterException e) {
                    e.printStackTrace();
                    Object[] arguments = { e.getMessage() };
                    String message = MessageFormat.format(localize("printerError"), arguments);
                    getApplication().reportException(message, "Error", e);
                }
                showMessage("");
                showProgress(0);
            }
        }
        busyCursor(false);
    }

    /**
     * Insert a button onto every window's toolbar.
     */
    public void insertButton(int position, Action action) {
        // The position is clamped into 0..size: with 10 items, -3 becomes 0 and 99 becomes 10
        // (append).
        int pos = Math.max(0, Math.min(position, toolbarItems.size()));
        // The action also goes into the controller's toolbarItems list at the same index.
        toolbarItems.insertElementAt(action, pos);

        Enumeration e = application.getWindows();
        while (e.hasMoreElements()) {
            Object w = e.nextElement();
            // Only open MapWindows get the button, each made fresh and inserted at the clamped
            // index of its toolbar.
            if (w instanceof MapWindow) {
                MapWindow mw = (MapWindow)w;
                JButton b = makeToolbarButton(action);
                JToolBar toolBar = mw.getToolBar();
                toolBar.add(b, pos);
                toolBar.revalidate();
            }
        }
    }

    /**
     * Insert a menu item into every window's menubar.
     */
    public void insertMenuItem(int position, Action action) {
        // The position is clamped into 0..size of menubarItems and picks which menu receives the
        // item.
        int pos = Math.max(0, Math.min(position,  menubarItems.size()));

        // register the tag as well so it can be created as menu items appear
        String name = (String)action.getValue(Action.NAME);
        // The new item is added to that menu's tag as a MenuItemTag with the action's name,
        // alongside the live menus updated below.
        Application.MenuTag tag = (Application.MenuTag)menubarItems.elementAt(pos);
        tag.addElement(application.new MenuItemTag(name, null, null, false));

        Enumeration e = application.getWindows();
        while (e.hasMoreElements()) {
            Object w = e.nextElement();
            if (w instanceof MapWindow) {
                MapWindow mw = (MapWindow)w;
                JMenuBar menuBar = mw.getMenuBar();
                // The menu at the same index in each open MapWindow's menu bar receives the
                // action's item.
                JMenu menu = menuBar.getMenu(pos);
                JMenuItem item = new JMenuItem((String)action.getValue(Action.SHORT_DESCRIPTION));
                addMenuItem(menu, action, '\0', '\0');
            }
        }
    }

    /**
     * Implements ActionListener. Performed whenever an
     * attached Swing component receives an action event.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        MapView view = ((MapApplication)application).getCurrentMapView();

        // This listener only refreshes the enabled and checked state of the commands.
        enableCommands();
    }
}
