package com.jhlabs.app;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.GraphicsEnvironment;
import java.awt.SplashScreen;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * The base of a document application: properties and preferences, plugins read from a config file,
 * the windows and the current document, and the application-level actions (new, open, quit,
 * preferences, help). Listeners hear "windows", "recentDocuments" and "currentDocument".
 */
public abstract class Application extends ActionHandler implements StatusDisplay {

    /**
     * The running application, set as soon as its construction starts.
     */
    public static Application theApplication;

    public static int debugLevel = 0;

    /**
     * The most recent documents kept for the recent-documents menu.
     */
    private static final int MAX_RECENT = 8;

    /**
     * Set while a view paints, so status displays do not paint immediately.
     */
    public boolean inPaint = false;

    /**
     * Swing file chooser if true, else the native file dialog.
     */
    public boolean useFileChooser = true;

    /**
     * Tool bar action names from the config, null for a separator.
     */
    public Vector toolbarItems;

    /**
     * Menu bar layout from the config.
     */
    public MenuBarTag menuBarConfig;

    /**
     * The separator entry of menus, recognized by identity.
     */
    public MenuTag SEPARATOR = new MenuTag("-", null);

    protected ResourceBundle commonResources;

    /**
     * The open document windows.
     */
    protected Vector windows = new Vector();

    private Properties defaultProperties = new Properties();
    private Properties preferences = new Properties();
    private PluginsRegistry pluginsRegistry;
    private Vector pluginActions = new Vector();
    private Vector plugins = new Vector();
    private Vector recentDocuments = new Vector();
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private DocumentWindow currentWindow;
    private Document currentDocument;
    private JFileChooser fileChooser;
    private JFrame hiddenFrame;
    private boolean[] uiElementVisible = {true, true};
    private ClassLoader classLoader;

    /**
     * A menu bar layout: a list of MenuTags.
     */
    public class MenuBarTag extends Vector {
    }

    /**
     * A menu (or submenu) of the layout, holding MenuTags, MenuItemTags and SEPARATOR.
     */
    public class MenuTag extends MenuBarTag {
        public String name;
        public char mnemonic;

        public MenuTag(String name, String mnemonic) {
            this.name = name;
            this.mnemonic = firstChar(mnemonic);
        }
    }

    /**
     * A menu item: the name of an action or of a placeholder such as "(windows)".
     */
    public class MenuItemTag extends MenuTag {
        public char shortcut;
        public boolean checkbox;

        public MenuItemTag(String name, String shortcut, String mnemonic, boolean checkbox) {
            super(name, mnemonic);
            this.shortcut = firstChar(shortcut);
            this.checkbox = checkbox;
        }
    }

    private static char firstChar(String s) {
        return s == null || s.length() == 0 ? 0 : s.charAt(0);
    }

    /**
     * Reads the config file. Tags: menubar, menu (name, mnemonic), item (name, shortcut,
     * mnemonic) and separator inside menus and the toolbar, toolbar, template (file), and any tag
     * with a bean attribute, whose bean is created and registered as a plugin. A bean that cannot
     * be created is reported and skipped.
     */
    public class ConfigDocumentHandler extends HandlerBase {
        protected ClassLoader classLoader;
        private Stack menus = new Stack();
        private boolean inToolbar = false;

        public ConfigDocumentHandler(ClassLoader classLoader) {
            this.classLoader = classLoader;
        }

        public void startElement(String tag, AttributeList attrs) throws SAXException {
            if (tag.equals("menubar")) {
                menuBarConfig = new MenuBarTag();
                menus.push(menuBarConfig);
            } else if (tag.equals("menu")) {
                MenuTag menu = new MenuTag(attrs.getValue("name"), attrs.getValue("mnemonic"));
                ((Vector)menus.peek()).addElement(menu);
                menus.push(menu);
            } else if (tag.equals("toolbar")) {
                toolbarItems = new Vector();
                inToolbar = true;
            } else if (tag.equals("item")) {
                String name = attrs.getValue("name");
                if (inToolbar) {
                    toolbarItems.addElement(name);
                } else {
                    ((Vector)menus.peek()).addElement(new MenuItemTag(name, attrs.getValue("shortcut"),
                            attrs.getValue("mnemonic"), "true".equals(attrs.getValue("checkbox"))));
                }
            } else if (tag.equals("separator")) {
                if (inToolbar) {
                    toolbarItems.addElement(null);
                } else {
                    ((Vector)menus.peek()).addElement(SEPARATOR);
                }
            } else if (tag.equals("template")) {
                registerPlugin(templateFile(attrs.getValue("file")));
            } else {
                String beanName = attrs.getValue("bean");
                if (beanName != null) {
                    try {
                        registerPlugin(Beans.instantiate(classLoader, beanName));
                    } catch (Throwable e) {
                        System.err.println("Can't load plugin " + beanName + ": " + e);
                        if (debugLevel > 0) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        public void endElement(String tag) throws SAXException {
            if (tag.equals("menubar") || tag.equals("menu")) {
                menus.pop();
            } else if (tag.equals("toolbar")) {
                inToolbar = false;
            }
        }
    }

    /**
     * A template of the config: a file, or else a class resource of that name (copied to a
     * temporary file of the same name when it is inside a jar).
     */
    private File templateFile(String name) {
        File file = new File(name);
        URL url = file.exists() ? null : getClass().getResource(name);
        if (url == null) {
            return file;
        }
        try {
            if (url.getProtocol().equals("file")) {
                return new File(url.toURI());
            }
            File folder = Files.createTempDirectory("templates").toFile();
            File copy = new File(folder, file.getName());
            Files.copy(url.openStream(), copy.toPath());
            folder.deleteOnExit();
            copy.deleteOnExit();
            return copy;
        } catch (Exception e) {
            System.err.println("Can't read the template " + name + ": " + e);
            return file;
        }
    }

    static class NewAction extends ApplicationAction {
        public NewAction(Application application) {
            super("new", application.commonResources, "New24.gif");
        }

        public void actionPerformed(ActionEvent e) {
            getApplication().doNew();
        }
    }

    static class OpenAction extends ApplicationAction {
        public OpenAction(Application application) {
            super("open", application.commonResources, "Open24.gif");
        }

        public void actionPerformed(ActionEvent e) {
            File file = getApplication().getFileToOpen();
            if (file != null) {
                getApplication().doOpen(file);
            }
        }
    }

    static class QuitAction extends ApplicationAction {
        public QuitAction(Application application) {
            super("quit", application.commonResources);
        }

        public void actionPerformed(ActionEvent e) {
            getApplication().doQuit();
        }
    }

    static class PreferencesAction extends ApplicationAction {
        public PreferencesAction(Application application) {
            super("preferences", application.commonResources);
        }

        public void actionPerformed(ActionEvent e) {
            getApplication().doPreferences();
        }
    }

    static class HelpAction extends ApplicationAction {
        public HelpAction(Application application) {
            super("help", application.commonResources, "Help24.gif");
        }

        public void actionPerformed(ActionEvent e) {
            getApplication().showHelpTopic(null);
        }
    }

    /**
     * Loads the default properties and the user's preferences, sets the look and feel, registers
     * the plugins through loadProperties and the application actions. The subclass constructor
     * then calls startup() when it is done.
     */
    public Application() {
        theApplication = this;
        commonResources = ResourceBundle.getBundle("com.jhlabs.app.CommonResourceBundle");
        String defaultFile = getDefaultPropertyFile();
        if (defaultFile != null) {
            InputStream in = getClass().getResourceAsStream(defaultFile);
            if (in != null) {
                try {
                    defaultProperties.load(in);
                    in.close();
                } catch (IOException e) {
                    System.err.println("Can't read " + defaultFile + ": " + e);
                }
            }
        }
        File prefsFile = getPreferencesFile();
        if (prefsFile.exists()) {
            try {
                InputStream in = new FileInputStream(prefsFile);
                preferences.load(in);
                in.close();
            } catch (IOException e) {
                System.err.println("Can't read " + prefsFile + ": " + e);
            }
        }
        String lookAndFeel = getProperty("lookAndFeel", null);
        if (lookAndFeel != null) {
            setLookAndFeel(lookAndFeel);
        }
        classLoader = SimpleClassLoader.ourLoader =
                new SimpleClassLoader(new File(getProperty("pluginsFolder", "plugins")), getClass().getClassLoader());
        pluginsRegistry = new PluginsRegistry();
        loadProperties();
        registerAction(new NewAction(this));
        registerAction(new OpenAction(this));
        registerAction(new QuitAction(this));
        registerAction(new PreferencesAction(this));
        registerAction(new HelpAction(this));
    }

    public static Application getApplicationInstance() {
        return theApplication;
    }

    public static boolean isMacintosh() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }

    /**
     * Show an error message to the user (on the console when there is no display).
     */
    public static void reportException(String message, String title, Throwable e) {
        if (debugLevel > 0 && e != null) {
            e.printStackTrace();
        }
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(title + ": " + message);
        } else {
            JOptionPane.showMessageDialog(theApplication != null ? theApplication.getFrame() : null,
                    message, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    // Hooks of the concrete application

    public abstract String getApplicationName();

    /**
     * The class resource holding the default properties.
     */
    public abstract String getDefaultPropertyFile();

    /**
     * The name of the preferences file in the user's home folder.
     */
    protected abstract String getPreferencesFileName();

    /**
     * Register the plugin types and read the configuration.
     */
    protected abstract void loadProperties();

    public abstract void doNew();

    public abstract void doOpen(File file);

    public abstract void doPreferences();

    public abstract DocumentWindow makeWindow(Document document, Object args, boolean show);

    /**
     * Called instead of closing when the last window is closed but the application goes on.
     */
    public abstract void closeLastWindow(DocumentWindow window);

    /**
     * Called once the application has started: starts the plugins.
     */
    public void startup() {
        for (int i = 0; i < plugins.size(); i++) {
            ((Plugin)plugins.elementAt(i)).startup();
        }
    }

    /**
     * Called when the application quits: shuts the plugins down.
     */
    public void shutdown() {
        for (int i = 0; i < plugins.size(); i++) {
            ((Plugin)plugins.elementAt(i)).shutdown();
        }
    }

    // Windows and documents

    public DocumentWindow makeWindow(Document document, Object args) {
        return makeWindow(document, args, true);
    }

    /**
     * Add a window to the list (once) and make it current.
     */
    public void addWindow(DocumentWindow window) {
        if (!windows.contains(window)) {
            windows.addElement(window);
            if (window.getToolBar() != null) {
                window.getToolBar().setVisible(uiElementVisible[1]);
            }
            if (window.getStatusBar() != null) {
                window.getStatusBar().setVisible(uiElementVisible[0]);
            }
            changeSupport.firePropertyChange("windows", null, window);
        }
        activateWindow(window);
    }

    public void activateWindow(DocumentWindow window) {
        currentWindow = window;
        setCurrentDocument(window.getDocument());
    }

    /**
     * Close a window that has left its document. Closing the last window without quitting keeps it
     * for an empty document; closing the last window when quitting ends the application.
     */
    public void closeWindow(DocumentWindow window, boolean quitting) {
        Document document = window.getDocument();
        if (!quitting && windows.size() == 1 && windows.contains(window)) {
            closeLastWindow(window);
        } else {
            windows.removeElement(window);
            window.dispose();
            if (currentWindow == window) {
                currentWindow = windows.isEmpty() ? null : (DocumentWindow)windows.lastElement();
                setCurrentDocument(currentWindow != null ? currentWindow.getDocument() : null);
            }
            changeSupport.firePropertyChange("windows", window, null);
        }
        if (document.numViews() == 0) {
            if (document.getController() != null) {
                document.getController().removeDocument(document);
            }
            document.dispose();
        }
        if (windows.isEmpty()) {
            shutdown();
            System.exit(0);
        }
    }

    /**
     * Close every window (each may ask to save); when all are closed the application ends.
     */
    public void doQuit() {
        Vector v = (Vector)windows.clone();
        for (int i = v.size() - 1; i >= 0; i--) {
            DocumentWindow w = (DocumentWindow)v.elementAt(i);
            w.doClose(true);
            if (!w.isClosed()) {
                return;
            }
        }
        if (windows.isEmpty()) {
            shutdown();
            System.exit(0);
        }
    }

    public Enumeration getWindows() {
        return windows.elements();
    }

    public DocumentWindow getWindow(int uniqueID) {
        for (int i = 0; i < windows.size(); i++) {
            DocumentWindow w = (DocumentWindow)windows.elementAt(i);
            if (w.getUniqueID() == uniqueID) {
                return w;
            }
        }
        return null;
    }

    public DocumentWindow getCurrentDocumentWindow() {
        return currentWindow;
    }

    public Document getCurrentDocument() {
        return currentDocument;
    }

    public void setCurrentDocument(Document document) {
        Document old = currentDocument;
        currentDocument = document;
        changeSupport.firePropertyChange("currentDocument", old, document);
    }

    // User interface

    /**
     * The frame of the current window, or a hidden frame when there is none, as owner for dialogs.
     */
    public JFrame getFrame() {
        if (currentWindow != null && currentWindow.getJFrame() != null) {
            return currentWindow.getJFrame();
        }
        if (hiddenFrame == null) {
            hiddenFrame = new JFrame(getApplicationName());
        }
        return hiddenFrame;
    }

    public void busyCursor(boolean busy) {
        for (int i = 0; i < windows.size(); i++) {
            ((DocumentWindow)windows.elementAt(i)).busyCursor(busy);
        }
        if (hiddenFrame != null) {
            hiddenFrame.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        }
    }

    public void showMessage(String message) {
        if (currentWindow != null) {
            currentWindow.showMessage(message);
        }
    }

    public void showProgress(int percentage) {
        if (currentWindow != null) {
            currentWindow.showProgress(percentage);
        }
    }

    public void showInternalDialog(AppDialog dialog) {
        dialog.getDialog().setLocationRelativeTo(getFrame());
        dialog.setVisible(true);
    }

    public void showHelpTopic(String topic) {
        new HelpWindow(topic).setVisible(true);
    }

    /**
     * Show or hide a part of every window: 0 the status bar, 1 the tool bar.
     */
    public void setUIElementVisible(int which, boolean visible) {
        uiElementVisible[which] = visible;
        for (int i = 0; i < windows.size(); i++) {
            DocumentWindow w = (DocumentWindow)windows.elementAt(i);
            if (which == 1 && w.getToolBar() != null) {
                w.getToolBar().setVisible(visible);
            } else if (which == 0 && w.getStatusBar() != null) {
                w.getStatusBar().setVisible(visible);
            }
        }
    }

    public void hideSplashScreen() {
        try {
            SplashScreen splash = SplashScreen.getSplashScreen();
            if (splash != null) {
                splash.close();
            }
        } catch (RuntimeException e) {
        }
    }

    public void setLookAndFeel(String className) {
        try {
            UIManager.setLookAndFeel(className);
            for (int i = 0; i < windows.size(); i++) {
                SwingUtilities.updateComponentTreeUI(((DocumentWindow)windows.elementAt(i)).getJFrame());
            }
        } catch (Exception e) {
            System.err.println("Can't set the look and feel " + className + ": " + e);
        }
    }

    /**
     * The class resource of the document window icon; none by default.
     */
    public String getDocumentWindowImage() {
        return null;
    }

    public JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser(new File(System.getProperty("user.dir")));
        }
        return fileChooser;
    }

    /**
     * Ask the user for a file to open; null if cancelled.
     */
    public File getFileToOpen() {
        return chooseFile(false);
    }

    /**
     * Ask the user for a file to save to; null if cancelled.
     */
    public File getFileToSave() {
        return chooseFile(true);
    }

    private File chooseFile(boolean save) {
        if (useFileChooser) {
            JFileChooser chooser = getFileChooser();
            chooser.rescanCurrentDirectory();
            int result = save ? chooser.showSaveDialog(getFrame()) : chooser.showOpenDialog(getFrame());
            return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
        }
        FileDialog dialog = new FileDialog(getFrame(), save ? "File to save" : "File to open",
                save ? FileDialog.SAVE : FileDialog.LOAD);
        dialog.setVisible(true);
        return dialog.getFile() != null ? new File(dialog.getDirectory(), dialog.getFile()) : null;
    }

    // Files

    public void openFiles(String[] names) {
        for (int i = 0; i < names.length; i++) {
            doOpen(new File(names[i]));
        }
    }

    public void addRecentDocument(File file) {
        recentDocuments.removeElement(file);
        recentDocuments.insertElementAt(file, 0);
        if (recentDocuments.size() > MAX_RECENT) {
            recentDocuments.setSize(MAX_RECENT);
        }
        changeSupport.firePropertyChange("recentDocuments", null, file);
    }

    public Vector getRecentDocuments() {
        return recentDocuments;
    }

    /**
     * Let the desktop hand files opened from the system (e.g. the Finder) to doOpen.
     */
    public void registerFileHandlers() {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_FILE)) {
                Desktop.getDesktop().setOpenFileHandler(e -> {
                    for (Iterator it = e.getFiles().iterator(); it.hasNext(); ) {
                        doOpen((File)it.next());
                    }
                });
            }
        } catch (RuntimeException e) {
        }
    }

    // Plugins and configuration

    public PluginsRegistry getPluginsRegistry() {
        return pluginsRegistry;
    }

    /**
     * Actions become plugin actions (offered in the actions menu unless placed elsewhere); Plugins
     * are started and shut down with the application.
     */
    public void registerPlugin(Object o) {
        if (o instanceof Action) {
            registerAction((Action)o);
            pluginActions.addElement(o);
        }
        if (o instanceof Plugin) {
            plugins.addElement(o);
        }
        if (debugLevel > 0 && !(o instanceof Action) && !(o instanceof Plugin)) {
            System.out.println("Unknown plugin ignored: " + o);
        }
    }

    public Vector getPluginActions() {
        return pluginActions;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * Read a config file with the handler from createDocumentHandler.
     */
    public void loadConfigFile(InputStream in) throws Exception {
        Parser parser = SAXParserFactory.newInstance().newSAXParser().getParser();
        parser.setDocumentHandler(createDocumentHandler(getClassLoader()));
        parser.parse(new InputSource(in));
    }

    protected DocumentHandler createDocumentHandler(ClassLoader classLoader) {
        return new ConfigDocumentHandler(classLoader);
    }

    // Properties and preferences

    /**
     * A System property first, then the user's preferences, then the defaults.
     */
    public String getProperty(String key, String defaultValue) {
        String value = System.getProperty(key);
        if (value == null) {
            value = preferences.getProperty(key);
        }
        if (value == null) {
            value = defaultProperties.getProperty(key);
        }
        return value != null ? value : defaultValue;
    }

    /**
     * Set a preference (saved with the preferences).
     */
    public void setProperty(String key, String value) {
        preferences.setProperty(key, value);
    }

    public int getIntegerProperty(String key, int defaultValue) {
        try {
            return Integer.parseInt(getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getDoubleProperty(String key, double defaultValue) {
        try {
            return Double.parseDouble(getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getProperty(key, null);
        return value != null ? Boolean.valueOf(value.trim()).booleanValue() : defaultValue;
    }

    /**
     * A colour written as "#rrggbb" (leading zeros may be missing) or as a decimal number.
     */
    public Color getColorProperty(String key, Color defaultValue) {
        String value = getProperty(key, null);
        try {
            return value != null ? Color.decode(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The words of a property, separated by white space.
     */
    public String[] getStringListProperty(String key, String defaultValue) {
        String value = getProperty(key, defaultValue);
        if (value == null) {
            return null;
        }
        StringTokenizer t = new StringTokenizer(value);
        String[] list = new String[t.countTokens()];
        for (int i = 0; i < list.length; i++) {
            list[i] = t.nextToken();
        }
        return list;
    }

    public Properties getPreferences() {
        return preferences;
    }

    public void setPreferences(Properties preferences) {
        this.preferences = preferences;
    }

    public void savePreferences(String header) {
        File file = getPreferencesFile();
        try {
            OutputStream out = new FileOutputStream(file);
            preferences.store(out, header);
            out.close();
        } catch (IOException e) {
            reportException("Can't save the preferences to " + file + ": " + e.getMessage(), "Error", e);
        }
    }

    private File getPreferencesFile() {
        return new File(System.getProperty("user.home"), getPreferencesFileName());
    }

    /**
     * Texts of the common resources; a missing text gives the name itself.
     */
    public String localize(String name) {
        try {
            return commonResources.getString(name);
        } catch (MissingResourceException e) {
            return name;
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }
}
