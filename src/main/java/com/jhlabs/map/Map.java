package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.map.coord.RectangularCoordSys;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.swing.VectorListModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A map made of layers, styles, views and coordinate systems.
 */

public class Map implements Serializable {

    /**
     * Changing this value makes maps serialized under the old value fail to deserialize.
     */
    static final long serialVersionUID = -4581351668859792440L;

    /**
     * The list models built in the constructor wrap these vectors, so elements added through a
     * model land in the vector itself.
     */
    protected Vector layers = new Vector();
    protected Vector views = new Vector();

    protected Vector styles = new Vector();

    protected Vector coordinateSystems = new Vector();

    protected transient VectorListModel layersModel;
    protected transient VectorListModel viewsModel;
    protected transient VectorListModel stylesModel;
    protected transient VectorListModel coordinateSystemsModel;

    protected Hashtable styleIndex = new Hashtable();
    public FeatureStyle defaultStyle = new FeatureStyle();
    /**
     * getCurrentStyle falls back to defaultStyle whenever this is set to null.
     */
    protected FeatureStyle currentStyle = defaultStyle;

    protected transient Rectangle2D bounds = null;

    protected Rectangle2D mapBounds = null;

    /**
     * Defaults to the whole-world rectangle until setIndexBounds is called.
     */
    protected Rectangle2D indexBounds = MapMath.WORLD_BOUNDS;

    private CoordinateSystem coordinateSystem;
    private CoordinateSystem displayCoordinateSystem; // for display
    private CoordinateSystem inputCoordinateSystem; // for input/mouse
    private Unit units = Units.METRES;

    private transient Vector mapListeners = null;
    protected transient Vector selection;
    private transient Vector changedSelection = null;
    protected transient Rectangle2D selectedRectangle = null;

    private Color backgroundColor = Color.white;
    private URL indexImage = null;

    protected String pageHeader = "[title]";
    protected String pageFooter = "[date]";

    protected Hashtable properties;

    public Vector windows = null;

    // layer context handling
    private Layer activeLayer;

    /**
     * Constructor
     */
    public Map() {
        selection = new Vector();
        // Each model must wrap its vector before anything is added through it.
        layersModel = new VectorListModel(layers);
        viewsModel = new VectorListModel(views);
        stylesModel = new VectorListModel(styles);
        RectangularCoordSys sys = new RectangularCoordSys();
        // All three roles start as the same instance; setting one later leaves the other two
        // unchanged.
        inputCoordinateSystem = displayCoordinateSystem = coordinateSystem = sys;
        // Added before the model is built, so the list starts with this one entry.
        coordinateSystems.addElement(coordinateSystem);
        coordinateSystemsModel = new VectorListModel(coordinateSystems);
        defaultStyle.font = FontFactory.getFont("serif", Font.PLAIN, 12);
        defaultStyle.textColor = Color.black;
    }

    /**
     * The list models and the selection are not serialized, so they are built again, as in the
     * constructor, around the vectors read back.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        selection = new Vector();
        layersModel = new VectorListModel(layers);
        viewsModel = new VectorListModel(views);
        stylesModel = new VectorListModel(styles);
        coordinateSystemsModel = new VectorListModel(coordinateSystems);
    }

    public void setBackgroundColor(Color color) {
        this.backgroundColor = color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setIndexImage(URL url) {
        this.indexImage = url;
    }

    public URL getIndexImage() {
        return indexImage;
    }

    public void setIndexBounds(Rectangle2D r) {
        this.indexBounds = r;
    }

    public Rectangle2D getIndexBounds() {
        return indexBounds;
    }

    public void setPageHeader(String pageHeader) {
        this.pageHeader = pageHeader;
    }

    public String getPageHeader() {
        return pageHeader;
    }

    public void setPageFooter(String pageFooter) {
        this.pageFooter = pageFooter;
    }

    public String getPageFooter() {
        return pageFooter;
    }

    /**
     * add a layer to the map
     */
    public void addLayer(Layer layer) {
        // Going through the model rather than the vector keeps list views in step with the layer
        // list.
        layersModel.addElement(layer);
        layer.setMap(this);

        // connect the layer up to its data source
        DataSource dataSource = layer.getDataSource();
        if (dataSource != null) {
            dataSource.connect();
        }

        // This makes the new layer active, which deselects everything and sends an
        // ACTIVE_LAYER_CHANGED event.
        setActiveLayer(layer);
        // Drops the cached extent so the next getBounds recomputes it with this layer included.
        bounds = null;
        // The views load the new layer, the event's source, for what they show.
        notifyListeners(new MapEvent(layer, MapEvent.LAYERS_CHANGED));
    }

    /**
     * remove a layer from the map
     */
    public void removeLayer(Layer layer) {
        // Cleared before removal so getActiveLayer falls back to the top layer instead of
        // returning a detached one.
        if (layer == activeLayer) {
            activeLayer = null;
        }

        layersModel.removeElement(layer);

        // disconnect the layer from its data source
        DataSource dataSource = layer.getDataSource();
        if (dataSource != null) {
            dataSource.disconnect();
        }

        layer.setMap(null);
        bounds = null;
    }

    public Layer getTopLayer() {
        // The top layer is the last one added; null when the map has no layers.
        return layers.size() > 0 ? (Layer) layers.lastElement() : null;
    }

    public Layer getActiveLayer() {
        if (activeLayer == null) {
            // The fallback is cached, so it stays active even if more layers are added later.
            activeLayer = getTopLayer();
        }
        return activeLayer;
    }

    /**
     * set the active layer.  Obviously this should be one of these in the
     * layer enumeration of the map.
     */
    public void setActiveLayer(Layer layer) {
        // Re-selecting the current layer does nothing: no deselect and no event.
        if (layer != activeLayer) {
            Layer oldLayer = activeLayer;
            activeLayer = layer;
            // The deselected features are only recorded in changedSelection; they are broadcast at
            // endSelectionUpdate.
            deselectAll();
            notifyListeners(new MapEvent(this, MapEvent.ACTIVE_LAYER_CHANGED));
        }
    }

    public Enumeration getLayerEnumeration() {
        return layers.elements();
    }

    public void setLayers(Vector layers) {
        this.layers = layers;
        // The model is pointed at the new vector so list views show the replacement.
        layersModel.setDelegate(layers);
        Enumeration e = getLayerEnumeration();
        while (e.hasMoreElements())
            ((Layer) e.nextElement()).setMap(this);
        // The top layer becomes active, as after adding the layers one by one.
        setActiveLayer(getTopLayer());
    }

    public Vector getLayers() {
        return layers;
    }

    public VectorListModel getLayersModel() {
        return layersModel;
    }

    public int getNumLayers() {
        return layersModel.size();
    }

    /**
     * Returns the first "styleN" code, counting from 1, that is not in the index. For example,
     * with style1 and style2 taken, it returns "style3".
     */
    public String uniqueCode() {
        int i = 1;
        while (true) {
            String s = "style" + i;
            if (styleIndex.get(s) == null)
                return s;
            i++;
        }
    }

    /**
     * add a style
     */
    public void addStyle(FeatureStyle style) {
        stylesModel.addElement(style);
        // A code is assigned only when missing; a code already in the index replaces that entry,
        // so the index keeps only the latest style per code.
        if (style.code == null)
            style.code = uniqueCode();
        styleIndex.put(style.code, style);
    }

    /**
     * add a list of styles
     */
    public void addStyles(Vector v) {
        // All styles go into the list before any is indexed.
        stylesModel.add(v.elements());
        indexStyles(v.elements());
    }

    public void removeStyle(FeatureStyle style) {
        stylesModel.removeElement(style);
        // Hashtable rejects a null key, so the style must carry a code, as styles added through
        // addStyle always do.
        styleIndex.remove(style.code);
    }

    private void indexStyles(Enumeration e) {
        while (e.hasMoreElements()) {
            FeatureStyle style = (FeatureStyle) e.nextElement();
            if (style.code == null)
                style.code = uniqueCode();
            styleIndex.put(style.code, style);
        }
    }

    /**
     * Re-keys a style after its code changes. The old key is removed first so the old code stops
     * resolving; oldCode must not be null.
     */
    public void indexStyle(FeatureStyle style, Object oldCode) {
        styleIndex.remove(oldCode);
        if (style.code == null)
            style.code = uniqueCode();
        styleIndex.put(style.code, style);
    }

    public boolean containsStyle(FeatureStyle style) {
        return styles.contains(style);
    }

    public VectorListModel getStylesModel() {
        return stylesModel;
    }

    /**
     * set the StylesVector for the map
     */
    public void setStyles(Vector styles) {
        this.styles = styles;
        stylesModel.setDelegate(styles);
        // The index is added to, not rebuilt, so codes of styles no longer in the list still
        // resolve.
        indexStyles(styles.elements());
    }

    public Vector getStyles() {
        return styles;
    }

    /**
     * get an enumeration of styles for the map
     */
    public Enumeration getStylesEnumeration() {
        return stylesModel.elements();
    }

    /**
     * returns the style for the given style code.
     */
    public FeatureStyle getStyle(Object key) {
        return getStyle(key, true);
    }

    public FeatureStyle getStyle(Object key, boolean useDefault) {
        // The key must not be null, because Hashtable rejects null keys.
        FeatureStyle style = (FeatureStyle) styleIndex.get(key);
        // An unknown code resolves to defaultStyle unless useDefault is false, in which case null
        // is returned.
        if (style == null && useDefault) {
            style = defaultStyle;
        }
        return style;
    }

    public void setCurrentStyle(FeatureStyle style) {
        currentStyle = style;
    }

    public FeatureStyle getCurrentStyle() {
        return currentStyle != null ? currentStyle : defaultStyle;
    }

    public FeatureStyle getDefaultStyle() {
        return defaultStyle;
    }

    public void addCoordinateSystem(CoordinateSystem cs) {
        coordinateSystemsModel.addElement(cs);
    }

    public void removeCoordinateSystem(CoordinateSystem cs) {
        coordinateSystemsModel.removeElement(cs);
    }

    public VectorListModel getCoordinateSystemsModel() {
        return coordinateSystemsModel;
    }

    public Vector getCoordinateSystems() {
        return coordinateSystems;
    }

    public void setMapBounds(Rectangle2D bounds) {this.mapBounds = bounds;}

    public Rectangle2D getMapBounds() {
        return getBounds();
    }

    /**
     * returns the bounding box of the map data
     */
    public Rectangle2D getBounds() {
        // An explicit mapBounds always takes precedence. The computed extent is cached until
        // addLayer or removeLayer clears it.
        if (mapBounds != null)
            return mapBounds;
        else if (bounds == null)
            bounds = calculateBoundingBox();
        return bounds;
    }

    protected Rectangle2D calculateBoundingBox() {
        bounds = null;
        Enumeration e = layers.elements();
        while (e.hasMoreElements()) {
            Layer layer = (Layer) e.nextElement();
            Rectangle2D r = layer.getBounds();

            // a layer without extent (a grid over the whole view) or an empty layer adds nothing;
            // the first rectangle is copied, since it is the layer's own (or the shared world bounds)
            if (r == null || r.isEmpty() && layer.getNumFeatures() == 0) {continue;}
            if (bounds == null) {bounds = new DRectangle(r);}
            else {
                bounds.add(r);
            }
        }
        // With no layers the extent is an empty rectangle, never null.
        if (bounds == null) {
            bounds = new DRectangle();
        }
        return bounds;
    }

    /**
     * A system the map uses joins its own list, from which the map dialog's choices are made.
     */
    private void useCoordinateSystem(CoordinateSystem cs) {
        if (cs != null && !coordinateSystems.contains(cs))
            addCoordinateSystem(cs);
    }

    public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
        useCoordinateSystem(coordinateSystem);
    }

    public CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    public void setDisplayCoordinateSystem(CoordinateSystem displayCoordinateSystem) {
        this.displayCoordinateSystem = displayCoordinateSystem;
        useCoordinateSystem(displayCoordinateSystem);
    }

    public CoordinateSystem getDisplayCoordinateSystem() {
        return displayCoordinateSystem;
    }

    public void setInputCoordinateSystem(CoordinateSystem inputCoordinateSystem) {
        this.inputCoordinateSystem = inputCoordinateSystem;
        useCoordinateSystem(inputCoordinateSystem);
    }

    public CoordinateSystem getInputCoordinateSystem() {
        return inputCoordinateSystem;
    }

    public void setUnits(Unit units) {
        this.units = units;
    }

    public Unit getUnits() {
        return units;
    }

    /**
     * add a MapListener
     */
    public void addMapListener(MapListener l) {
        // The listener list is created lazily; a listener registered twice receives each event
        // twice.
        if (mapListeners == null) {
            mapListeners = new Vector();
        }
        mapListeners.add(l);
    }

    /**
     * remove a MapListener
     */
    public void removeMapListener(MapListener l) {
        if (mapListeners != null)
            mapListeners.removeElement(l);
    }

    /**
     * send a REPAINT message
     */
    public void repaint() {
        // A REPAINT event with null bounds, rather than a specific area.
        repaint((Rectangle2D) null);
    }

    public void repaint(Rectangle2D bounds) {
        notifyListeners(new MapEvent(this, MapEvent.REPAINT, bounds));
    }

    public void repaint(Feature feature) {
        notifyListeners(new MapEvent(this, MapEvent.REPAINT, feature));
    }

    /**
     * Sends one event per feature, not one combined event.
     */
    public void repaint(Enumeration features) {
        while (features.hasMoreElements()) {
            Feature feature = (Feature) features.nextElement();
            repaint(feature);
        }
    }

    /**
     * notify all the interested parties of the given MapEvent.  This is
     * USUALLY called internally but when you have changed the internals
     * of an object, this lets you notify the graphical components of
     * that change and ask for a repaint
     */
    public void notifyListeners(MapEvent event) {
        if (mapListeners != null) {
            // Listeners are called in registration order on the calling thread; with none
            // registered this does nothing.
            Enumeration e = mapListeners.elements();
            while (e.hasMoreElements()) {
                MapListener l = (MapListener) e.nextElement();
                l.mapChanged(event);
            }
        }
    }

    /**
     * finds features on the active layer only
     */
    public Feature findFeature(int x, int y, MapPainter view) {
        Layer layer = getActiveLayer();
        Feature feature;
        if (layer != null) {
            if ((feature = layer.findFeature(x, y, view)) != null) {
                return feature;
            }
        }
        return null;
    }

    /**
     * indicate selection change is beginning
     */
    public void startSelectionUpdate() {}

    /**
     * notify any listeners that selection has changed
     */
    public void endSelectionUpdate() {
        if (changedSelection != null) {
            // One SELECTION_CHANGED event carries every feature changed since the last call. No
            // event is sent if nothing changed.
            notifyListeners(new MapEvent(this, MapEvent.SELECTION_CHANGED, changedSelection));
            changedSelection = null;
        }
    }

    /**
     * select all objects
     */
    public void selectAll() {
        Layer layer = getActiveLayer();
        if (layer != null) {
            // Selects every feature of the active layer and clears any earlier selection first.
            selectObjects(layer.getFeatures(), true, false, true);
        }
    }

    /**
     * deselect all objects
     */
    public void deselectAll() {
        Enumeration e = selectedObjects();
        Feature feature;
        while (e.hasMoreElements()) {
            feature = (Feature) e.nextElement();
            feature.setSelected(false);
            if (changedSelection == null) {changedSelection = new Vector();}
            changedSelection.add(feature);
        }
        // Cleared after the loop, because the loop enumerates this same vector.
        selection.removeAllElements();
    }

    public void invertSelection() {
        Layer layer = getActiveLayer();
        if (layer != null) {
            // extend=true toggles each feature of the active layer; the select argument is
            // ignored.
            selectObjects(layer.getFeatures(), true, true, false);
        }
    }

    /**
     * add the object to the list of changed selection so that it is
     * repainted at the end of the selection update.
     */
    public void repaintSelection(Feature o) {
        if (changedSelection == null) {changedSelection = new Vector();}
        changedSelection.add(o);
    }

    /**
     * add/remove/(toggle) an object from the selection
     */
    public void selectObject(Feature o, boolean select, boolean deselectOthers) {
        // This runs before the null check, so passing null with deselectOthers true just clears
        // the selection.
        if (deselectOthers)
            deselectAll();
        // Does nothing when the feature is already in the requested state, so the selection never
        // holds the same feature twice through this method.
        if (o != null && select != o.isSelected()) {
            if (select)
                selection.add(o);
            else {
                if (o != null)
                    selection.removeElement(o);
            }
            o.setSelected(select);
            if (changedSelection == null) {changedSelection = new Vector();}
            // The change is only recorded here; listeners hear of it at endSelectionUpdate.
            changedSelection.add(o);
        }
    }

    /**
     * select/deselect all the objects from the given enumeration.  Specify
     * extend=true to toggle the selection.
     */
    public void selectObjects(Enumeration e, boolean select, boolean extend, boolean deselectOthers) {
        while (e.hasMoreElements()) {
            Feature feature = (Feature) e.nextElement();
            selectObject(feature, extend ? !feature.isSelected() : select, deselectOthers);
            // Only the first element may clear the selection, so later elements do not undo
            // earlier picks. An empty enumeration clears nothing.
            deselectOthers = false;
        }
    }

    public void selectObjects(Collection collection, boolean select, boolean extend, boolean deselectOthers) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            Feature feature = (Feature) it.next();
            selectObject(feature, extend ? !feature.isSelected() : select, deselectOthers);
            // Same rule as the enumeration form: only the first element may clear the selection.
            deselectOthers = false;
        }
    }

    /**
     * get an enumeration of selected features
     */
    public Enumeration selectedObjects() {
        return selection.elements();
    }

    /**
     * if only one object is selected, return it
     */
    public Feature selectedObject() {
        // Null when nothing or more than one feature is selected.
        return selection.size() == 1 ? (Feature) selection.get(0) : null;
    }

    /**
     * number of objects selected
     */
    public int numSelected() {
        return selection.size();
    }

    public void setSelectedRectangle(Rectangle2D r) {
        selectedRectangle = r;
    }

    public Rectangle2D getSelectedRectangle() {
        return selectedRectangle;
    }

    public void addView(ViewInfo viewInfo) {
        viewsModel.addElement(viewInfo);
    }

    public void removeView(ViewInfo viewInfo) {viewsModel.removeElement(viewInfo);}

    public VectorListModel getViews() {
        return viewsModel;
    }

    /**
     * Replaces the views, as when a map file is read.
     */
    public void setViews(Vector views) {
        this.views = views;
        viewsModel.setDelegate(views);
    }

    public ViewInfo getDefaultView() {
        // The first view added is the default; null when there are no views.
        if (viewsModel.size() != 0)
            return (ViewInfo) viewsModel.firstElement();
        return null;
    }

    public void setProperty(String key, Object value) {
        if (properties == null) {
            properties = new Hashtable();
        }
        // Hashtable rejects null keys and values, so neither may be null.
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        if (properties == null)
            return null;
        return properties.get(key);
    }

    public Object getProperty(String key, String defaultValue) {
        if (properties == null)
            return defaultValue;
        Object o = properties.get(key);
        // Since Hashtable cannot hold null, the default is returned only when the key is absent.
        return o == null ? defaultValue : o;
    }

    public void setProperties(Hashtable properties) {
        this.properties = properties;
    }

    public Hashtable getProperties() {
        return properties;
    }

    public void viewChanged(int flag) {
        // The flag is passed unchanged to every layer, bottom to top.
        Enumeration e = layers.elements();
        while (e.hasMoreElements()) {
            Layer layer = (Layer) e.nextElement();
            layer.viewChanged(flag);
        }
    }

    /**
     * return the bounding box of all the features in the given enumeration.
     */
    public static Rectangle2D calculateBoundingBox(Enumeration e) {
        DRectangle bounds = null;
        while (e.hasMoreElements()) {
            Feature feature = (Feature) e.nextElement();
            if (bounds == null)
                bounds = new DRectangle(feature.getBounds());
            else
                bounds.add(feature.getBounds());
        }

        // An empty enumeration gives an empty rectangle, not null.
        if (bounds == null)
            bounds = new DRectangle();
        return bounds;
    }

    public void finalize() {
        if (Application.debugLevel > 0) {
            System.out.println("map finalize");
        }
    }

    /**
     * Write the map, its styles, layers, views and windows to the given MapWriter.
     */
    public void write(MapWriter out) {
        // Attributes come first, then styles, layers, views and windows. Empty or null lists are
        // omitted entirely.
        out.startObject("map");
        out.writeAttribute("coordinateSystem", coordinateSystem);
        out.writeAttribute("mapBounds", mapBounds);
        out.writeAttribute("indexBounds", indexBounds);
        out.writeAttribute("units", units);
        out.writeAttribute("backgroundColor", backgroundColor);
        out.writeAttribute("indexImage", indexImage);
        out.writeAttribute("pageHeader", pageHeader);
        out.writeAttribute("pageFooter", pageFooter);
        out.writeAttribute("properties", properties);
        if (styles != null && styles.size() != 0) {
            out.startList("styles");
            Enumeration e = styles.elements();
            while (e.hasMoreElements()) {
                FeatureStyle style = (FeatureStyle) e.nextElement();
                style.write(out);
            }
            out.endList();
        }
        if (layers != null && layers.size() != 0) {
            out.startList("layers");
            Enumeration e = getLayerEnumeration();
            while (e.hasMoreElements()) {
                Layer layer = (Layer) e.nextElement();
                layer.write(out);
            }
            out.endList();
        }
        if (views != null && views.size() != 0) {
            out.startList("views");
            Enumeration e = views.elements();
            while (e.hasMoreElements()) {
                ViewInfo view = (ViewInfo) e.nextElement();
                view.write(out);
            }
            out.endList();
        }
        if (windows != null && windows.size() != 0) {
            out.startList("windows");
            Enumeration e = windows.elements();
            while (e.hasMoreElements()) {
                MapWindowInfo w = (MapWindowInfo) e.nextElement();
                w.write(out);
            }
            out.endList();
        }
        out.endObject();

    }

    public String toString() {
        return "Map";
    }

}
