package com.jhlabs.map;

import com.apple.mrj.MRJOSType;
import com.jhlabs.app.Application;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.app.PluginType;
import com.jhlabs.app.PluginsRegistry;
import com.jhlabs.app.StatusDisplay;
import com.jhlabs.image.Colormap;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.symbol.BasicSymbolSet;
import com.jhlabs.map.symbol.FontSymbolSet;
import com.jhlabs.map.symbol.SymbolSet;

import java.awt.Color;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.SAXException;

/**
 * The map application. The top-level window/document operations are here,
 * such as creating new documents and opening existing ones.
 */
public class MapApplication extends Application {

    // the preferences dialog
    private PreferencesDialog preferencesDialog;

    // objects to read and write external files
    private PluginType importModules, exportModules, imageExporters;

    // the projections
    private PluginType projections;

    // the coordinate systems
    private PluginType coordinateSystems;

    // the tools
    public PluginType tools;

    // preferences panels
    private PluginType preferencesPanels;

    // templates = jmv files
    private Vector templates;

    // layer types, layers are instances of these
    private PluginType layerTypes;

    // data sources
    private PluginType dataSources;

    // application customizers
    private Vector applicationCustomizers;

    // paints - mostly fill patterns or gradients
    private PluginType paints;

    // strokes - line styles
    private PluginType strokes;

    // symbol sets = collections of symbols
    private PluginType symbolSets;

    // special layer effects
    private PluginType layerEffects;

    // colormaps for displaying gray-level images
    private PluginType colormaps;

    private Hashtable importMimeTypes;

    // container for the resource bundle
    public ResourceBundle mapResources = ResourceBundle.getBundle("com.jhlabs.map.MapResourceBundle");

    // the progress bar
    public JProgressBar progressBar;

    private Unit defaultUnits;

    /**
     * The clipboard used to hold data.
     */
    public static Clipboard clipboard;

    private MapController mapController;

    // the selection color
    private Color selectionColor = getColorProperty("map.interface.selColor", Color.red);

    /**
     * Create a new application, processing the command line arguments
     */
    public MapApplication(String[] args) {
        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        if (isMacintosh()) {
            System.setProperty("map.interface.panelIcons", "true");
        }

        String outputFile = getProperty("outputFile", null);
        if (outputFile != null) {
            try {
                // If the file cannot be opened, output stays on the original stream.
                System.setOut(new PrintStream(new FileOutputStream(outputFile)));
            } catch (IOException e) {
            }
        }
        String qualityHints = getProperty("java.rendering", null);
        String antialiasHints = getProperty("java.antialiasing", null);
        String textAntialiasHints = getProperty("java.textAntialiasing", null);
        String ditheringHints = getProperty("java.dithering", null);
        if (qualityHints != null) {
            // Values are matched by suffix, so any value ending in "quality" selects quality. An
            // unrecognised value leaves the MapView default unchanged. The same rule holds for the
            // three blocks below.
            if (qualityHints.endsWith("default")) {
                MapView.qualityHints = RenderingHints.VALUE_RENDER_DEFAULT;
            } else if (qualityHints.endsWith("quality")) {
                MapView.qualityHints = RenderingHints.VALUE_RENDER_QUALITY;
            } else if (qualityHints.endsWith("speed")) {
                MapView.qualityHints = RenderingHints.VALUE_RENDER_SPEED;
            }
        }
        if (antialiasHints != null) {
            if (antialiasHints.endsWith("default")) {
                MapView.antialiasHints = RenderingHints.VALUE_ANTIALIAS_DEFAULT;
            } else if (antialiasHints.endsWith("on")) {
                MapView.antialiasHints = RenderingHints.VALUE_ANTIALIAS_ON;
            } else if (antialiasHints.endsWith("off")) {
                MapView.antialiasHints = RenderingHints.VALUE_ANTIALIAS_OFF;
            }
        }
        if (textAntialiasHints != null) {
            if (textAntialiasHints.endsWith("default")) {
                MapView.textAntialiasHints = RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT;
            } else if (textAntialiasHints.endsWith("on")) {
                MapView.textAntialiasHints = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
            } else if (textAntialiasHints.endsWith("off")) {
                MapView.textAntialiasHints = RenderingHints.VALUE_TEXT_ANTIALIAS_OFF;
            }
        }
        if (ditheringHints != null) {
            if (ditheringHints.endsWith("default")) {
                MapView.ditheringHints = RenderingHints.VALUE_DITHER_DEFAULT;
            } else if (ditheringHints.endsWith("on")) {
                MapView.ditheringHints = RenderingHints.VALUE_DITHER_ENABLE;
            } else if (ditheringHints.endsWith("off")) {
                MapView.ditheringHints = RenderingHints.VALUE_DITHER_DISABLE;
            }
        }

        // initialize the hit radius
        MapViewport.hitRadius = getIntegerProperty("map.view.hitRadius", 3);

        // the system of units to use
        defaultUnits = Units.findUnits(getProperty("map.units.default", "feet"));

        // hide the tool bar if requested
        String toolLoc = getProperty("map.interface.toolBar", "top");
        // Only the exact value "none" hides it. Any other value leaves it visible.
        if (toolLoc.equals("none")) {
            setUIElementVisible(1, false);
        }

        // register the basic symbols
        symbolSets.add(new BasicSymbolSet("Default"));

        // The controller must exist before openFiles or doNew, because makeWindow and readMap hand
        // it to each document.
        mapController = new MapController(this);

        registerFileHandlers();

        // Command-line arguments are taken as files to open. With none, an empty map is created
        // instead.
        if (args.length != 0) {
            openFiles(args);
        } else {
            doNew();
        }

        hideSplashScreen();
        startup();
    }

    public void startup() {
        super.startup();

        // Customizers are called in the order they were registered. The same holds for every
        // notification method below.
        for (int i = 0; i < applicationCustomizers.size(); i++) {
            ((ApplicationCustomizer) applicationCustomizers.elementAt(i)).onStartApplication(this);
        }
    }

    public void shutdown() {
        super.shutdown();

        for (int i = 0; i < applicationCustomizers.size(); i++) {
            ((ApplicationCustomizer) applicationCustomizers.elementAt(i)).onEndApplication(this);
        }
    }

    public void onOpenMapView(MapView view) {
        for (int i = 0; i < applicationCustomizers.size(); i++) {
            ((ApplicationCustomizer) applicationCustomizers.elementAt(i)).onOpenMapView(this, view);
        }
    }

    public void onCloseMapView(MapView view) {
        for (int i = 0; i < applicationCustomizers.size(); i++) {
            ((ApplicationCustomizer) applicationCustomizers.elementAt(i)).onCloseMapView(this, view);
        }
    }

    public void onStartReload(MapView view) {
        for (int i = 0; i < applicationCustomizers.size(); i++) {
            ((ApplicationCustomizer) applicationCustomizers.elementAt(i)).onStartReload(this, view);
        }
    }

    public void onProgressReload(MapView view) {
        for (int i = 0; i < applicationCustomizers.size(); i++) {
            ((ApplicationCustomizer) applicationCustomizers.elementAt(i)).onProgressReload(this, view);
        }
    }

    public void onEndReload(MapView view) {
        for (int i = 0; i < applicationCustomizers.size(); i++) {
            ((ApplicationCustomizer) applicationCustomizers.elementAt(i)).onEndReload(this, view);
        }
    }

    protected void showFrame() {
        getFrame().show();
    }

    class ConfigDocumentHandler extends Application.ConfigDocumentHandler {
        public ConfigDocumentHandler(ClassLoader classLoader) {
            super(classLoader);
        }

        /**
         * A layer-type needs a bean. The name, when present, registers a LayerType. The id, when
         * present, lets MapReader map that id to the bean class. layer-type, font-symbol-set and
         * preferences-panel are handled fully here and never reach the superclass.
         */
        public void startElement(String tag, AttributeList attrs)
                throws SAXException {
            if (tag.equals("layer-type")) {
                String name = attrs.getValue("name");
                String id = attrs.getValue("id");
                String beanName = attrs.getValue("bean");
                if (beanName != null) {
                    if (name != null) {
                        registerPlugin(new LayerType(name, beanName));
                    }
                    if (id != null) {
                        MapReader.registerObject(id, beanName);
                    }
                }
            } else if (tag.equals("font-symbol-set")) {
                String name = attrs.getValue("name");
                String fontName = attrs.getValue("font");
                symbolSets.addElement(new FontSymbolSet(name, fontName));
            } else if (tag.equals("preferences-panel")) {
                String beanName = attrs.getValue("bean");
                // The bean class name is stored as a String here, not as a panel instance.
                preferencesPanels.addElement(beanName);
            } else if (tag.equals("layer-effect")) {
                String id = attrs.getValue("id");
                String beanName = attrs.getValue("bean");
                if (beanName != null && id != null) {
                    MapReader.registerObject(id, beanName);
                }
                // The id mapping is recorded first, then the superclass handles the tag as usual.
                super.startElement(tag, attrs);
            } else if (tag.equals("plugin")) {
                String id = attrs.getValue("id");
                String beanName = attrs.getValue("bean");
                if (beanName != null && id != null) {
                    MapReader.registerObject(id, beanName);
                }
                super.startElement(tag, attrs);
            } else {
                super.startElement(tag, attrs);
            }
        }
    }

    /**
     * Get the application signature.
     */
    public MRJOSType getApplicationSignature() {
        return new MRJOSType("jJMV");
    }

    /**
     * Get the application name - returns MapViewer.
     */
    public String getApplicationName() {
        return "MapViewer";
    }

    /**
     * Get the application version string - returns 1.0
     */
    public String getApplicationVersion() {
        return "1.0";
    }

    /**
     * Get the default property file name.
     * This file should be located in the same directory as this class.
     */
    public String getDefaultPropertyFile() {
        return "/com/jhlabs/map/map.prp";
    }

    public String getDefaultConfigFile() {
        return "/com/jhlabs/map/mapconfig.xml";
    }

    /**
     * Create a new map view.
     */
    public MapView createMapView(MapDocument document, MapController c,
                                 StatusDisplay statusDisplay, Object props) {
        return new MapView(document, c, statusDisplay, props);
    }

    /**
     * Register the plugin types and load the configuration file.
     */
    protected void loadProperties() {
        // Every plugin type must be registered before the config file is read, because the config
        // handler adds to these fields through registerPlugin.
        PluginsRegistry pm = getPluginsRegistry();
        importModules = pm.registerType("map-importer", "Map importers");
        exportModules = pm.registerType("map-exporter", "Map exporters");
        imageExporters = pm.registerType("image-exporter", "Image exporters");
        projections = pm.registerType("projection", "Projections");
        coordinateSystems = pm.registerType("coordinate-system", "Coordinate systems");
        tools = pm.registerType("tool", "Tools");
        preferencesPanels = pm.registerType("preference-panel", "Preference panels");
        templates = new Vector();
        importMimeTypes = new Hashtable();

        layerTypes = pm.registerType("layer-type", "Layer types");
        // The two built-in layer types are added before the config file loads, so they come first
        // in the list.
        layerTypes.addElement(new LayerType("Feature Layer", "com.jhlabs.map.layer.FeatureLayer"));
        layerTypes.addElement(new LayerType("Grid Layer", "com.jhlabs.map.layer.GridLayer"));

        dataSources = pm.registerType("data-source", "Data Sources");
        applicationCustomizers = new Vector();
        paints = pm.registerType("paint", "Paints");
        strokes = pm.registerType("stroke", "Strokes");
        symbolSets = pm.registerType("symbol-set", "Symbol sets");
        layerEffects = pm.registerType("layer-effect", "Layer effects");
        colormaps = pm.registerType("colormap", "Color maps");

        try {
            // The map.config property overrides the default path. The path is resolved as a class
            // resource, and a missing resource is skipped. Any error while parsing is swallowed,
            // leaving whatever was registered up to that point.
            String configFile = getProperty("map.config", getDefaultConfigFile());
            if (configFile != null) {
                InputStream is = getClass().getResourceAsStream(configFile);
                if (is != null) {
                    loadConfigFile(is);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Get the preferences file name.
     * On Windows, the preferences file is named MapView.prf, on the Macintosh,
     * MapViewer Prefs and elsewhere it's .mapviewer
     */
    protected String getPreferencesFileName() {
        String os = System.getProperty("os.name");

        if (isMacintosh()) {
            return "MapViewer Prefs";
        }
        if (os.startsWith("Windows")) {
            return "MapView.prf";
        }
        return ".mapviewer";
    }

    /**
     * Register a plugin with the plugin type it belongs to.
     * Arrays are registered element by element.
     */
    public void registerPlugin(Object o) {
        // The order of these tests matters: an object matching several types is registered only
        // under the first one that matches. For example, a Projection that is also a Tool goes
        // only into projections.
        if (o instanceof Projection) {
            projections.add((Projection) o);
            ((Projection) o).initialize();
        } else if (o instanceof Tool) {
            tools.add((Tool) o);
        } else if (o instanceof CoordinateSystem) {
            coordinateSystems.add(o);
        } else if (o instanceof PreferencesPanel) {
            preferencesPanels.add(o);
        } else if (o instanceof LayerType) {
            layerTypes.add(o);
        } else if (o instanceof DataSource) {
            dataSources.add(o);
        } else if (o instanceof ApplicationCustomizer) {
            applicationCustomizers.add(o);
        } else if (o instanceof Paint) {
            paints.add(o);
        } else if (o instanceof Stroke) {
            strokes.add(o);
        } else if (o instanceof SymbolSet) {
            symbolSets.add(o);
        } else if (o instanceof LayerEffect) {
            layerEffects.add(o);
        } else if (o instanceof Colormap) {
            colormaps.add(o);
        } else if (o instanceof ImageExporter) {
            imageExporters.add(o);
        } else if (o instanceof MapExport) {
            exportModules.add(o);
        } else if (o instanceof MapImport) {
            importModules.add(o);
            registerImportModule((MapImport) o);
        } else if (o instanceof File) {
            File file = (File) o;
            // Files are kept only as templates, and only when the name ends in ".jmv". Any other
            // file is dropped without notice.
            if (file.getName().endsWith(".jmv")) {
                templates.add(file);
            }
        } else if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            for (int i = 0; i < a.length; i++) {
                registerPlugin(a[i]);
            }
        } else {
            super.registerPlugin(o);
        }
    }

    /**
     * Register a import module to handle a type of file.
     */
    public void registerImportModule(MapImport m, String mimeType) {
        // A later module registered for the same MIME type replaces the earlier one. Hashtable
        // rejects null keys and values, so a null type throws.
        importMimeTypes.put(mimeType, m);
    }

    /**
     * Using the MIME type information provided by a Import module,
     * we register it to import those types of files.
     */
    public void registerImportModule(MapImport m) {
        String[] mimeTypes = m.getMimeTypes();
        // A module that reports no MIME types is still registered, but no type lookup will find
        // it.
        if (mimeTypes != null) {
            for (int j = 0; j < mimeTypes.length; j++) {
                registerImportModule(m, mimeTypes[j]);
            }
        }
    }

    public MapImport getImportModule(String mimeType) {
        return (MapImport) importMimeTypes.get(mimeType);
    }

    public PluginType getProjections() {
        return projections;
    }

    public PluginType getCoordinateSystems() {
        return coordinateSystems;
    }

    public PluginType getLayerTypes() {
        return layerTypes;
    }

    public PluginType getDataSources() {
        return dataSources;
    }

    public PluginType getPaints() {
        return paints;
    }

    public PluginType getStrokes() {
        return strokes;
    }

    public PluginType getSymbolSets() {
        return symbolSets;
    }

    public PluginType getLayerEffects() {
        return layerEffects;
    }

    public PluginType getColormaps() {
        return colormaps;
    }

    public Vector getActions() {
        return actions;
    }

    public ToolBox getToolBox() {
        return toolBox;
    }

    /**
     * Test whether Java advance imaging is installed on this system.
     */
    public static boolean isJAIAvailable() {
        try {
            Class.forName("javax.media.jai.PlanarImage");
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public void showProgress(int percentage) {
        DocumentWindow w = getCurrentDocumentWindow();
        // Progress is shown only when the current window is a MapWindow. Otherwise it is dropped.
        if (w != null && w instanceof MapWindow) {
            ((MapWindow) w).showProgress(percentage);
        }
    }

    public File checkExistingFile(File file) {
        // If the user answers no, or cancels the file chooser, the original missing file is
        // returned. Callers must still check that it exists.
        if (!file.exists()) {
            Object arguments[] = {file.getName()};
            String message[] = {MessageFormat.format("The file {0} is missing.", arguments),
                    "Do you want to find it?"};
            if (JOptionPane.showConfirmDialog(getFrame(), message, "Error",
                    JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE)
                    == JOptionPane.YES_OPTION) {
                File f = getFileToOpen();
                // a cancel will result in a null, use original file if null
                if (f != null) {
                    file = f;
                }
            }
        }
        return file;
    }

    /**
     * Load a layer of a map if it is online and has a data URL.
     */
    public void loadLayer(Map map, Layer layer)
            throws IOException {
        URL url = layer.getDataURL();
        // Layers that are offline or have no data URL are skipped.
        if (layer.isOnline() && url != null) {
            showMessage("Loading layer " + layer.getName());
            mapController.importURL(map, url, layer);
        }
    }

    /**
     * Load all the layers associated with a map.
     */
    public void loadLayers(Map map)
            throws IOException {
        Layer layer;
        // An IOException from one layer stops the loop, and later layers are not loaded.
        for (Enumeration en = map.getLayerEnumeration(); en.hasMoreElements();) {
            layer = ((Layer) en.nextElement());
            loadLayer(map, layer);
        }
    }

    public Document readDocument(File file) throws IOException {
        return null;
    }

    /**
     * Read in a map document - import any database files as layers.
     *
     * @param file The JMV or GIS file to read
     */
    public MapDocument readMap(File file)
            throws IOException {
        MapDocument document = new MapDocument(this, getDefaultUnits());

        // always have the map controller set up
        document.setController(mapController);

        // When importFile returns false, the document is not bound to the file, and its title is
        // marked as imported. The file goes into the recent list either way.
        if (mapController.importFile(document.getMap(), file)) {
            document.setFile(file);
            document.setTitle(file.getName());
        } else {
            document.setTitle("Imported: " + file.getName());
        }

        loadLayers(document.getMap());

        addRecentDocument(file);
        return document;
    }

    /**
     * Open a JMV file, HTML file, etc.
     *
     * @param file The file to open.
     */
    public void doOpen(File file) {
        try {
            busyCursor(true);
            // The suffix test is case-sensitive, so ".HTML" goes down the map path.
            if (file.getName().endsWith(".html")) {
                HTMLWindow htmlWindow = new HTMLWindow(file.getName(), file.toURL());
                htmlWindow.show();
                busyCursor(false);
            } else {
                MapDocument document = readMap(file);

                // The window is made with show=false and only shown after zooming, so it first
                // appears at the right view. validate lays it out first so the map view has its
                // size when zoomToFit runs.
                MapWindow window = (MapWindow) makeWindow(document, null, false);
                window.validate();
                ViewInfo v = document.getMap().getDefaultView();
                addWindow(window);
                if (v != null) {
                    window.getMapView().zoomTo(v);
                } else {
                    window.getMapView().zoomToFit();
                }
                window.setVisible(true);
                busyCursor(false);
            }
        } catch (Exception e) {
            if (Application.debugLevel > 0) {
                e.printStackTrace();
            }
            busyCursor(false);
            Object arguments[] = {file.getName(), exceptionMessage(e)};
            String message = MessageFormat.format(commonResources.getString("cantOpenFile"), arguments);
            reportException(message, "Error", e);
        }
    }

    public static String exceptionMessage(Exception e) {
        String s = e.getMessage();
        // Some exceptions carry no message. The class name is used then so the dialog is never
        // blank.
        if (s == null) {
            s = e.getClass().getName();
        }
        return s;
    }

    /**
     * A window is reused only when it is the sole window, its map has no features and its document
     * is flagged reusable. Only the first doNew document and the placeholder from closeLastWindow
     * get that flag.
     */
    private MapWindow reuseWindow() {
        if (windows.size() != 1) {
            return null;
        }

        MapWindow window = (MapWindow) getCurrentDocumentWindow();
        Document document = window.getDocument();
        for (Enumeration e = ((MapDocument) document).getMap().getLayerEnumeration(); e.hasMoreElements(); ) {
            if (((Layer) e.nextElement()).getNumFeatures() > 0) {
                return null;
            }
        }

        if (!document.isReusable()) {
            return null;
        }
        return window;
    }

    private boolean firstDocument = true;

    public DocumentWindow makeWindow(Document document, Object args,
                                     boolean show) {
        busyCursor(true);

        document.setController(mapController);

        MapWindow window = reuseWindow();
        if (window == null) {
            window = (MapWindow) mapController.makeDocumentWindow(document,
                    args);
            if (show) {
                addWindow(window);
                window.setVisible(true);
            }
        } else {
            window.setDocument((MapDocument) document);
            setCurrentDocument(document);
        }
        busyCursor(false);
        return window;
    }

    public MapView getCurrentMapView() {
        DocumentWindow window = getCurrentDocumentWindow();
        if (window != null && window instanceof MapWindow) {
            return ((MapWindow) window).getMapView();
        }
        return null;
    }

    public void doNew() {
        MapWindow w = makeNewMap();
        w.getDocument().newDocument();
        // Only the startup document is made reusable. Opening a file right after launch then
        // replaces the empty map instead of opening a second window.
        if (firstDocument) {
            firstDocument = false;
            w.getDocument().setReusable(true);
        }
    }

    public void openTemplate(File f) {
        MapWindow w = makeNewMap(f);
        // As after opening a file, the new map is shown at its default view or else in full.
        ViewInfo v = ((MapDocument) w.getDocument()).getMap().getDefaultView();
        if (v != null) {
            w.getMapView().zoomTo(v);
        } else {
            w.getMapView().zoomToFit();
        }
    }

    /**
     * Closing the last window does not close it. A fresh, reusable empty document is swapped in,
     * and the window stays as the place for the next file.
     */
    public void closeLastWindow(DocumentWindow window) {
        MapDocument document = createMapDocument();
        document.setReusable(true);
        window.setDocument(document);
        setCurrentDocument(document);
    }

    /**
     * Make a new map without a template.
     */
    public MapWindow makeNewMap() {
        // A value of -1 for either grid interval means the interval is computed.
        return makeNewMap(null, true, -1, -1);
    }

    /**
     * Make a new window based on an external file.
     *
     * @param template A JMV file or null
     */
    public MapWindow makeNewMap(File template) {
        return makeNewMap(template, true, -1, -1);
    }

    public MapDocument createMapDocument() {
        MapDocument document = new MapDocument(this, getDefaultUnits(), true, -1, -1);
        document.setController(mapController);
        return document;
    }

    /**
     * Make a new new window based on properties from an external file.
     *
     * @param template A JMV file or null
     * @param grid     true if the background grid is on
     * @param dlon     the longitude interval for the grid or -1 to compute the value
     * @param dlat     the latitude interval for the grid or -1 to compute the value
     */
    public MapWindow makeNewMap(File template, boolean grid,
                                double dlon, double dlat) {
        MapDocument document = new MapDocument(this, getDefaultUnits(), grid, dlon, dlat);
        document.setController(mapController);

        MapWindow window = (MapWindow) makeWindow(document, null, true);

        Map map = document.getMap();
        // A template is imported into the new map. Without one, the overview bounds and image come
        // from properties.
        if (template != null) {
            mapController.importFile(map, template);
        } else {
            map.setIndexBounds(getNWSERectangleProperty("map.overview.bounds", null));

            // Set the image to be used for index coordinates.
            String url = getProperty("map.overview.image", null);
            try {
                // A malformed URL leaves the index image unset.
                map.setIndexImage(url == null ? null : new URL(url));
            } catch (MalformedURLException e) {
            }
        }

        return window;
    }

    public void doPreferences() {
        // The copy is taken before the dialog opens so a cancel can put back the preferences
        // exactly as they were.
        Properties savePrefs = (Properties) getPreferences().clone();
        PreferencesDialog preferences = new PreferencesDialog(this);

        if (JOptionPane.showConfirmDialog(getFrame(), preferences, "Preferences",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
                == JOptionPane.OK_OPTION) {
            preferences.setPreferences();
        } else {
            setPreferences(savePrefs);
        }
    }

    public static MapApplication getInstance() {
        return (MapApplication) theApplication;
    }

    public void setSelectionColor(Color selectionColor) {
        this.selectionColor = selectionColor;
    }

    public Color getSelectionColor() {
        return selectionColor;
    }

    public Unit getDefaultUnits() {
        return defaultUnits;
    }

    public Enumeration getImportModules() {
        return importModules.elements();
    }

    public Enumeration getExportModules() {
        return exportModules.elements();
    }

    public Enumeration getImageExporters() {
        return imageExporters.elements();
    }

    public Enumeration getPreferencesPanels() {
        return preferencesPanels.elements();
    }

    public Vector getTemplates() {
        return templates;
    }

    public Enumeration getTools() {
        return tools.elements();
    }

    public Tool getTool(String name) {
        Tool t;
        for (Enumeration e = getTools(); e.hasMoreElements();) {
            t = (Tool) e.nextElement();
            // Matching uses the fully qualified class name, and the first tool that matches wins.
            if (t.getClass().getName().equals(name)) {
                return t;
            }
        }
        return null;
    }

    public Rectangle2D getNWSERectangleProperty(String s, Rectangle2D defaultValue) {
        String p = getProperty(s, null);

        if (p != null) {
            try {
                // The value needs at least four space-separated numbers, and extra tokens are
                // ignored. They become x, y, x2 and y2. For example, "10 20 30 50" gives x 10, y
                // 20, width 20 and height 30. A token that is not a number, or fewer than four
                // tokens, returns defaultValue.
                double nwse[] = new double[4];
                StringTokenizer t = new StringTokenizer(p, " ");
                for (int i = 0; i < 4; i++) {
                    nwse[i] = Double.valueOf(t.nextToken()).doubleValue();
                }

                return new DRectangle(nwse[0], nwse[1],
                        nwse[2] - nwse[0], nwse[3] - nwse[1]);
            } catch (NumberFormatException | NoSuchElementException e) {
            }
        }
        return defaultValue;
    }

    /**
     * Insert a button in the toolbar before the given button.
     */
    public void insertButton(int position, Action action) {
        // The position is clamped to 0..size. Only the action's name is stored, not the action
        // itself.
        int pos = Math.max(0, Math.min(position, toolbarItems.size()));
        toolbarItems.insertElementAt((String) action.getValue(Action.NAME), pos);
    }

    /**
     * Insert a menu item into the menu at the given position of the menu bar
     * configuration. This method will throw an ArrayIndexOutOfBounds exception
     * if a non-existent menu is specified.
     */
    public void insertMenuItem(int position, Action action) {
        int pos = Math.max(0, Math.min(position, menuBarConfig.size()));

        String name = (String) action.getValue(Action.NAME);

        // position picks the menu, and the new item goes at the end of that menu.
        MenuTag tag = (MenuTag) menuBarConfig.elementAt(position);
        tag.addElement(new MenuItemTag(name,
                null, null, false));
    }

    protected ToolBox makeToolBox(JComponent toolBoxPanel,
                                  boolean vertical) {
        ToolBox toolBox = new ToolBox();
        toolBox.makeToolBox(this, toolBoxPanel, vertical);
        return toolBox;
    }

    private JPanel toolBoxPanel;
    public ToolBox toolBox;

    public String localize(String name) {
        // Field initializers run only after the superclass constructor returns, so a call made
        // during superclass construction would find mapResources still null. The bundle is loaded
        // here in that case.
        if (mapResources == null) {
            mapResources = ResourceBundle.getBundle("com.jhlabs.map.MapResourceBundle");
        }
        try {
            return mapResources.getString(name);
        } catch (MissingResourceException e) {
            // Names missing from the map bundle fall back to the superclass lookup.
            return super.localize(name);
        }
    }

    protected DocumentHandler createDocumentHandler(ClassLoader classLoader) {
        // This handler adds the map-specific config tags and passes all others to the superclass.
        return new ConfigDocumentHandler(classLoader);
    }

    public static void main(String[] args) {
        new MapApplication(args);
    }
}
