/*
 * Base for map layers. It holds a layer's display settings (name, coordinate system, style,
 * opacity, composite rule, effects, scale range) and its data sources, and draws the features it
 * contains. paint skips the layer when the view scale is outside its range, sets an alpha
 * composite, and may redirect drawing into an offscreen ARGB image so the layer effects can
 * process it. It then delegates per-feature drawing to paintLayer, restores the composite and
 * clears the flags gathered by viewChanged. Hit-testing helpers search the contents, and
 * writeAttributes saves settings that differ from their defaults.
 */
package com.jhlabs.map;

import com.jhlabs.app.StatusDisplay;
import com.jhlabs.map.proj.ProjectionException;
import com.jhlabs.util.FilterEnumeration;
import com.jhlabs.util.Predicate;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Base class for all layers.
 */
public abstract class AbstractLayer extends CompoundFeature implements Layer {
	protected String name;
	private CoordinateSystem coordinateSystem;
	protected URL dataURL;
	protected DataSource dataSource;
	protected AttributeDataSource attributeDataSource;
	protected boolean animated;
	protected boolean online;
	protected Map map;
	/**
	 * Multiplied in as the alpha of the AlphaComposite built in paint; 1.0 means fully opaque.
	 */
	private float opacity = 1.0f;
	protected Vector effects = null;
	private boolean threadable;
	/**
	 * Bits ORed in by viewChanged and reset to 0 at the end of every paint.
	 */
	protected int changedFlags;

	/**
	 * A zero bound means no limit on that side; both are checked against the view scale in paint.
	 */
	private double minScale = 0;
	private double maxScale = 0;

	/**
	 * An AlphaComposite rule constant, combined with opacity in paint.
	 */
	private int composite = AlphaComposite.SRC_OVER;

	public AbstractLayer() {
		this("New Layer");
	}

	public AbstractLayer(String name) {
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	public Map getMap() {
		return map;
	}

	/**
	 * Falls back from the layer's own style to the map's current style, while getStyle falls back
	 * to the map's default style; null when the layer has neither a style nor a map.
	 */
	public FeatureStyle getDefaultStyle() {
		if (style != null) {
			return style;
		}
		Map map = getMap();
		if (map != null) {
			return map.getCurrentStyle();
		}
		return null;
	}

	public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
		this.coordinateSystem = coordinateSystem;
	}

	public CoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public boolean isAnimated() {
		return animated;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isOnline() {
		return online;
	}

	public void setDataURL(URL url) {
		dataURL = url;
	}

	public URL getDataURL() {
		return dataURL;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setAttributeDataSource(AttributeDataSource attributeDataSource) {
		this.attributeDataSource = attributeDataSource;
	}

	public AttributeDataSource getAttributeDataSource() {
		return attributeDataSource;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setThreadable(boolean threadable) {
		this.threadable = threadable;
	}

	public boolean isThreadable() {
		return threadable;
	}

	public Layer getLayer() {
		return this;
	}

	public void setEffects(Vector effects) {
		this.effects = effects;
	}

	public Vector getEffects() {
		return effects;
	}

	public void setComposite(int composite) {
		this.composite = composite;
	}

	public int getComposite() {
		return composite;
	}

	/**
	 * Resolves the feature's own style to its theme style for that feature. A null result makes
	 * paintLayer skip a non-layer feature.
	 */
	public FeatureStyle getStyleForFeature(Feature feature) {
		FeatureStyle style = feature.getStyle();
		if (style != null) {
			style = style.getThemeStyle(feature);
		}
		return style;
	}

	public void paintLayer(Graphics2D g, MapPainter view, Color overrideColor) {
		// The visible area in map coordinates is used to cull features. With no clip it is the
		// whole view. If the inverse projection fails, the whole map bounds are used, so drawing
		// still happens with a looser cull.
		Rectangle clip = g.getClipBounds();
		Rectangle2D r;
		try {
			if (clip == null) {
				r = view.getViewBounds();
			} else {
				r = view.inverseTransform(clip);
			}
		} catch (ProjectionException e) {
			r = getMap().getBounds();
		}
		double scale = view.getScale();
		FeatureStyle style;
		for (Enumeration e = getFeatures(); e.hasMoreElements(); ) {
			Feature feature = (Feature) e.nextElement();
			style = getStyleForFeature(feature);
			// Nested layers are drawn through their own paint, which bypasses the style, bounds
			// and style-scale tests applied to ordinary features.
			if (feature instanceof Layer) { // if is group
				if (feature.isVisible()) {
					feature.paint(g, view, overrideColor);
				}
			} else if (style != null && style.isVisible() && r.intersects(feature.getBounds())) {
				double min = style.getMinScale();
				double max = style.getMaxScale();
				// For example, with a style minScale of 1000 and maxScale of 50000, a scale of 500
				// skips the feature and a scale of 2000 draws it; a zero bound is never tested.
				if ((min != 0 && scale < min) || (max != 0 && scale > max)) {
					continue;
				}
				feature.paint(g, view, style, overrideColor);
			}
		}
	}

	public void paint(Graphics2D g, MapPainter view, Color overrideColor) {
		double scale = view.getScale();
		// Same range rule as for feature styles, applied to the whole layer before any graphics
		// state is changed.
		if ((minScale != 0 && scale < minScale) || (maxScale != 0 && scale > maxScale)) {
			return;
		}

		Composite saveComposite = g.getComposite();
		// The composite is set on the original graphics. When drawing is redirected offscreen,
		// this composite applies when the finished image is drawn back onto saveG.
		g.setComposite(AlphaComposite.getInstance(composite, opacity));
		boolean compositeSeparately = false;
		BufferedImage layerImage = null;
		Graphics2D saveG = g;
		// Offscreen compositing happens only when the view's render type is QUALITY; otherwise effects
		// are not applied.
		if (view.getRenderType() == MapPainter.QUALITY) {
			if (effects != null) {
				Enumeration e = effects.elements();
				while (e.hasMoreElements()) {
					LayerEffect effect = (LayerEffect) e.nextElement();
					// A single effect asking for separate compositing is enough to send the whole
					// layer offscreen.
					compositeSeparately |= effect.compositeSeparately();
				}
			}

			if (compositeSeparately) {
				Dimension size = view.getViewSize();
				try {
					// If the image or its graphics cannot be created, drawing falls back to the
					// original graphics and no effects are applied.
					layerImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
					g = layerImage.createGraphics();
					g.setClip(new Rectangle(0, 0, size.width, size.height));
				} catch (Exception e) {
					e.printStackTrace();
					compositeSeparately = false;
				}
			}
		}

		paintLayer(g, view, overrideColor);

		if (compositeSeparately) {
			if (effects != null) {
				Enumeration e = effects.elements();
				while (e.hasMoreElements()) {
					LayerEffect effect = (LayerEffect) e.nextElement();
					// The effects are chained in vector order; each receives the image returned by
					// the previous one.
					layerImage = effect.applyEffect(saveG, layerImage, view);
				}
			}
			// The offscreen graphics are disposed before the result is drawn at the view origin
			// through the layer composite.
			g.dispose();
			saveG.drawImage(layerImage, 0, 0, view.getImageObserver());
		}

		saveG.setComposite(saveComposite);
		setChangedFlags(0);
	}

	public Feature findFeature(int x, int y, MapPainter view) {
		for (Enumeration e = getFeatures(); e.hasMoreElements(); ) {
			Feature feature = (Feature) e.nextElement();
			// The first feature, in content order, whose hitTest returns non-null is returned;
			// null when none hits.
			if (feature.hitTest(x, y, view) != null) {
				return feature;
			}
		}
		return null;
	}

	public Enumeration findFeaturesAt(final int x, final int y, final MapView view) {
		Predicate predicate = new Predicate() {
				public boolean evaluate(Object object) {
					Feature feature = (Feature) object;
					if (feature.hitTest(x, y, view) != null) {
						return true;
					}
					return false;
				}
			};
		return new FilterEnumeration(getFeatures(), predicate);
	}

	public Enumeration findFeaturesIn(final Rectangle r, final MapView view) {
		Predicate predicate = new Predicate() {
				public boolean evaluate(Object object) {
					Feature feature = (Feature) object;
					// The rectangle form of hitTest returns an int; any nonzero value counts as a
					// hit.
					if (feature.hitTest(r, view) != 0) {
						return true;
					}
					return false;
				}
			};
		return new FilterEnumeration(getFeatures(), predicate);
	}

	public void reload(Map map, Rectangle2D r, MapPainter view, StatusDisplay status) {
		// A layer without a data source ignores reload.
		if (dataSource != null) {
			dataSource.loadData(this, map, r, view, status);
		}
	}

	public void unload() {
	}

	public void viewChanged(int flags) {
		changedFlags |= flags;
	}

	public void setChangedFlags(int changedFlags) {
		this.changedFlags = changedFlags;
	}

	public int getChangedFlags() {
		return changedFlags;
	}

	public Icon getIcon() {
		return null;
	}

	public Component getCustomizer() {
		return null;
	}

	public void setMinScale(double minScale) {
		this.minScale = minScale;
	}

	public double getMinScale() {
		return minScale;
	}

	public void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	public FeatureStyle getStyle() {
		if (style != null) {
			return style;
		}
		Map map = getMap();
		if (map != null) {
			return map.getDefaultStyle();
		}
		return null;
	}

	public void write(MapWriter out) {
		out.startObject("layer");
		writeAttributes(out);
		out.endObject();
	}

	public void writeAttributes(MapWriter out) {
		out.writeAttribute("name", getName());
		out.writeAttribute("coordinateSystem", coordinateSystem);
		out.writeAttribute("style", style);
		out.writeAttribute("dataURL", dataURL);
		out.writeAttribute("dataSource", dataSource);
		// Only values that differ from the defaults are written, e.g. an opacity of 0.5 is saved
		// but 1.0 is omitted.
		if (!isVisible()) {
			out.writeAttribute("visible", isVisible());
		}
		if (online) {
			out.writeAttribute("online", online);
		}
		if (opacity != 1.0f) {
			out.writeAttribute("opacity", opacity);
		}
		if (composite != AlphaComposite.SRC_OVER) {
			out.writeAttribute("composite", composite);
		}
		if (minScale != 0) {
			out.writeAttribute("minScale", minScale);
		}
		if (maxScale != Double.MAX_VALUE) {
			out.writeAttribute("maxScale", maxScale);
		}
		Vector v = getEffects();
		if (v != null && v.size() != 0) {
			out.writeList("effects", v.elements());
		}

		// Online layers save their settings but not their features.
		if (!isOnline()) {
			writeContents(out);
		}
	}

	public String toString() {
		return getName();
	}
}
