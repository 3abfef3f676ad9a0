package com.jhlabs.map;

import com.jhlabs.app.StatusDisplay;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DTransform;
import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

/**
 * The map component of a window: paints its map through a MapViewport into an offscreen image and
 * passes mouse events to the current Tool.
 */
public class MapView extends JComponent implements MapPainter, MapListener, MouseListener, MouseMotionListener, PropertyChangeListener {

	public static Object qualityHints = RenderingHints.VALUE_RENDER_QUALITY;
	public static Object antialiasHints = RenderingHints.VALUE_ANTIALIAS_ON;
	public static Object textAntialiasHints = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
	public static Object ditheringHints = RenderingHints.VALUE_DITHER_DEFAULT;
	public static boolean usePaintThread;

	/**
	 * Set before a resize that should not reload the online layers (showing or hiding the
	 * inspector). A resize keeps the scale and the centre of the view.
	 */
	public boolean temporaryResize = false;
	public transient UndoManager undoManager;

	/**
	 * The viewport, which repaints this component when it asks for a repaint and tells the
	 * application customizers when online layers reload.
	 */
	class ViewViewport extends MapViewport {
		private boolean reloading;

		ViewViewport(MapDocument document, StatusDisplay status, Object isOverview) {
			super(document, status, isOverview);
		}

		public void repaint() {
			repaintMap();
		}

		public void repaintMap() {
			MapView.this.repaintMap();
		}

		public void repaint(int x, int y, int width, int height) {
			MapView.this.repaintMap();
		}

		protected void loadDynamicLayers(Rectangle2D bounds) {
			MapApplication app = application;
			reloading = true;
			app.onStartReload(MapView.this);
			try {
				super.loadDynamicLayers(bounds);
			} finally {
				reloading = false;
				app.onEndReload(MapView.this);
			}
		}

		public void showProgress(int n) {
			super.showProgress(n);
			if (reloading)
				application.onProgressReload(MapView.this);
		}

		public void notifyViewChanged() {
			super.notifyViewChanged();
			// Lets an overview window redraw the frame of this view.
			if (map != null)
				map.notifyListeners(new MapEvent(MapView.this, MapEvent.VIEW_CHANGED));
			enableCommands();
		}
	}

	private ViewViewport viewport;
	private MapController controller;
	private ToolBox toolBox;
	private Tool tool;
	private Tool dragTool;
	private boolean imageValid = false;
	/**
	 * Bounds to fit when the view first gets a real size; null once it has one.
	 */
	private Rectangle2D fitOnSize;
	private boolean sized = false;
	private Thread paintThread;

	public MapView(MapDocument document, MapController controller, StatusDisplay status, Object props) {
		this.controller = controller;
		viewport = new ViewViewport(document, status, props);
		viewport.setComponent(this);
		undoManager = viewport.undoManager;
		usePaintThread = viewport.application.getBooleanProperty("map.multithreaded-painting", usePaintThread);
		setOpaque(true);
		setBackground(getMap().getBackgroundColor());
		getMap().addMapListener(this);
		zoomToInitialView();
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Fits the map's default view, or else its data, into the view without an undo step; before
	 * the view has a size this is done when it gets one.
	 */
	private void zoomToInitialView() {
		Map map = getMap();
		ViewInfo v = map.getDefaultView();
		Rectangle2D r = v != null ? v.getBounds() : map.getMapBounds();
		if (r != null && r.getWidth() > 0 && r.getHeight() > 0) {
			viewport.zoomTo(r, viewport.getSize(), false);
			if (!sized)
				fitOnSize = r;
		}
		viewport.notifyViewChanged();
	}

	public void setDocument(MapDocument document) {
		Map old = getMap();
		viewport.setMapDocument(document);
		if (document.getMap() != old) {
			old.removeMapListener(this);
			viewport.setMap(document.getMap());
			document.getMap().addMapListener(this);
			setBackground(getMap().getBackgroundColor());
			zoomToInitialView();
			undoManager.discardAllEdits();
		}
		if (toolBox != null)
			toolBox.enableTools(this);
		repaintMap();
	}

	public MapDocument getMapDocument() {
		return viewport.getMapDocument();
	}

	public MapController getController() {
		return controller;
	}

	public MapViewport getViewport() {
		return viewport;
	}

	public Map getMap() {
		return viewport.getMap();
	}

	public boolean isOverview() {
		return viewport.isOverview();
	}

	public boolean isReadOnly() {
		return viewport.isReadOnly();
	}

	// Tools

	public void setToolBox(ToolBox toolBox) {
		if (this.toolBox != null)
			this.toolBox.removePropertyChangeListener(this);
		this.toolBox = toolBox;
		if (toolBox != null) {
			toolBox.addPropertyChangeListener(this);
			toolBox.enableTools(this);
		}
		toolChanged();
	}

	/**
	 * The window's tool box holds the current tool; a view without one keeps its own.
	 */
	public void setTool(Tool tool) {
		if (toolBox != null)
			toolBox.setTool(tool);
		else {
			this.tool = tool;
			toolChanged();
		}
	}

	public Tool getTool() {
		return toolBox != null ? toolBox.getTool() : tool;
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (ToolBox.TOOL_PROPERTY.equals(e.getPropertyName()))
			toolChanged();
	}

	private void toolChanged() {
		Tool t = activeTool();
		setCursor(t != null ? t.getCursor(this) : null);
		repaint();
		enableCommands();
	}

	/**
	 * Brings the menu items up to date with the selection, the tool and the view.
	 */
	private void enableCommands() {
		if (controller != null)
			controller.enableCommands();
	}

	/**
	 * Tools are shared by all windows, so the tool is pointed at this view before each event.
	 */
	private Tool activeTool() {
		Tool t = getTool();
		if (t != null)
			t.setView(this);
		return t;
	}

	public void mousePressed(MouseEvent e) {
		requestFocus();
		Tool t = activeTool();
		if (t == null)
			return;
		dragTool = t;
		t.mousePressed(e);
	}

	public void mouseDragged(MouseEvent e) {
		if (dragTool != null) {
			dragTool.setView(this);
			dragTool.mouseDragged(e);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (dragTool != null) {
			Tool t = dragTool;
			dragTool = null;
			t.setView(this);
			t.mouseReleased(e);
		}
	}

	public void mouseMoved(MouseEvent e) {
		Tool t = activeTool();
		if (t != null) {
			t.mouseMoved(e);
			t.mouseMoved(this, e.getX(), e.getY());
		} else
			showPosition(e.getX(), e.getY());
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		if (toolBox != null)
			toolBox.enableTools(this);
		Tool t = activeTool();
		setCursor(t != null ? t.getCursor(this) : null);
	}

	public void mouseExited(MouseEvent e) {
		showMessage("");
	}

	// Status

	public void showMessage(String message) {
		viewport.showMessage(message);
	}

	public void showProgress(int n) {
		viewport.showProgress(n);
	}

	/**
	 * Shows the map position under a screen point, in the map's display coordinate system.
	 */
	public void showPosition(int x, int y) {
		Map map = getMap();
		DPoint p = new DPoint(x, y);
		try {
			inverseTransform(p, p);
		} catch (ProjectionException e) {
			showMessage("");
			return;
		}
		CoordinateSystem cs = map.getCoordinateSystem();
		CoordinateSystem dcs = map.getDisplayCoordinateSystem();
		if (dcs != null && dcs != cs) {
			CoordinateSystem.convert(p, cs, dcs);
			cs = dcs;
		}
		if (cs == null)
			showMessage(map.getUnits().format(p.x) + ", " + map.getUnits().format(p.y));
		else if (cs.isSingleGridReference())
			showMessage(cs.getLabel(2) + " " + cs.format(2, p.x, p.y));
		else
			showMessage(cs.getLabel(0) + " " + cs.format(0, p.x, p.y) + "   " + cs.getLabel(1) + " " + cs.format(1, p.x, p.y));
	}

	// Map events

	public void mapChanged(MapEvent event) {
		switch (event.type) {
		case MapEvent.SELECTION_CHANGED:
			// The selection is drawn over the map image, which stays valid. It is drawn at once
			// so that a tool's XOR drawing that follows stays in step with the screen.
			if (SwingUtilities.isEventDispatchThread())
				paintImmediately(0, 0, getWidth(), getHeight());
			else
				repaint();
			enableCommands();
			break;
		case MapEvent.VIEW_CHANGED:
			if (isOverview() && event.getSource() != this)
				repaint();
			break;
		case MapEvent.ACTIVE_LAYER_CHANGED:
			if (toolBox != null)
				toolBox.enableTools(this);
			repaint();
			break;
		case MapEvent.LAYERS_CHANGED:
			// An added layer is loaded at once, alone: a reload of all layers at the next paint
			// would also drop a selection made meanwhile.
			Layer layer = (Layer)event.getSource();
			if (!isOverview() && layer.isVisible() && layer.isOnline())
				viewport.reloadLayer(layer, getViewBounds());
			// falls through to repaint the map
		default:
			// The background is the XOR colour of the tools, so it follows the map's.
			setBackground(getMap().getBackgroundColor());
			repaintMap();
		}
	}

	// Painting

	/**
	 * Marks the map image stale and repaints.
	 */
	public void repaintMap() {
		imageValid = false;
		repaint();
	}

	/**
	 * Reloads the online layers and repaints.
	 */
	public void reload() {
		viewport.notifyViewChanged();
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		sizeChanged();
	}

	/**
	 * Gives the viewport this component's size. The first real size fits the initial view.
	 */
	private void sizeChanged() {
		int w = getWidth(), h = getHeight();
		Dimension size = viewport.getSize();
		if (w <= 0 || h <= 0 || (w == size.width && h == size.height && sized))
			return;
		viewport.setSize(w, h);
		sized = true;
		if (fitOnSize != null)
			viewport.zoomTo(fitOnSize, viewport.getSize(), false);
		fitOnSize = null;
		if (temporaryResize) {
			temporaryResize = false;
			repaintMap();
		} else
			viewport.notifyViewChanged();
	}

	/**
	 * Draws the map into a new image of the given size with the rendering hints.
	 */
	private BufferedImage renderImage(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_RENDERING, qualityHints);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasHints);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, textAntialiasHints);
		g.setRenderingHint(RenderingHints.KEY_DITHERING, ditheringHints);
		g.setClip(0, 0, width, height);
		viewport.paintMap(g);
		g.dispose();
		return image;
	}

	/**
	 * Renders the map on a background thread and shows it when done; the old image is shown
	 * meanwhile.
	 */
	private void startPaintThread(final int width, final int height) {
		if (paintThread != null)
			return;
		imageValid = true;
		paintThread = new Thread(new Runnable() {
			public void run() {
				final BufferedImage image = renderImage(width, height);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						paintThread = null;
						if (getMap() == null)
							return;
						viewport.setImage(image);
						repaint();
					}
				});
			}
		}, "Map Painting");
		paintThread.start();
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		int width = getWidth(), height = getHeight();
		if (width <= 0 || height <= 0 || getMap() == null)
			return;
		BufferedImage image = viewport.getImage();
		// While a paint thread runs, its image of the right size is on the way.
		if (paintThread == null && (image == null || image.getWidth() != width || image.getHeight() != height))
			imageValid = false;
		if (!imageValid) {
			if (usePaintThread)
				startPaintThread(width, height);
			else {
				MapApplication app = viewport.application;
				app.inPaint = true;
				try {
					viewport.setImage(image = renderImage(width, height));
					imageValid = true;
				} finally {
					app.inPaint = false;
				}
			}
		}
		if (image != null)
			g2.drawImage(image, 0, 0, this);
		else {
			g2.setColor(getMap().getBackgroundColor());
			g2.fillRect(0, 0, width, height);
		}
		if (isOverview())
			paintViewFrames(g2);
		viewport.paintSelection(g2);
		Tool t = getTool();
		if (t != null && t.getView() == this)
			t.paintTool(g2);
	}

	/**
	 * Returns the other map views of this document, for an overview.
	 */
	private MapView[] getOtherViews() {
		java.util.Vector v = new java.util.Vector();
		MapDocument document = getMapDocument();
		if (document != null) {
			Enumeration e = document.getViews();
			while (e.hasMoreElements()) {
				Object o = e.nextElement();
				if (o instanceof MapWindow) {
					MapView mv = ((MapWindow) o).getMapView();
					if (mv != null && mv != this && !mv.isOverview())
						v.addElement(mv);
				}
			}
		}
		MapView[] views = new MapView[v.size()];
		v.copyInto(views);
		return views;
	}

	private void paintViewFrames(Graphics2D g) {
		g.setColor(getSelectionColor());
		MapView[] views = getOtherViews();
		for (int i = 0; i < views.length; i++) {
			Rectangle r = transform(views[i].getViewBounds());
			g.drawRect(r.x, r.y, r.width, r.height);
		}
	}

	/**
	 * Finds the other view of this document whose frame, drawn in this view, contains the point.
	 */
	public MapView findView(int x, int y) {
		MapView[] views = getOtherViews();
		for (int i = views.length - 1; i >= 0; i--) {
			Rectangle r = transform(views[i].getViewBounds());
			if (r.contains(x, y))
				return views[i];
		}
		return null;
	}

	public Feature findFeature(int x, int y) {
		return viewport.findFeature(x, y);
	}

	/**
	 * Redraws the map image when an image drawn into it has loaded further.
	 */
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
		if ((flags & (ALLBITS | FRAMEBITS)) != 0)
			repaintMap();
		return (flags & (ALLBITS | ABORT)) == 0;
	}

	// View changes

	public void zoomTo(Rectangle2D r) {
		viewport.zoomTo(r);
		if (!sized)
			fitOnSize = r;
	}

	public void zoomTo(ViewInfo v) {
		zoomTo(v.getBounds());
	}

	public void zoomTo(double x, double y, double width) {
		viewport.zoomTo(x, y, width);
	}

	public void zoomTo(double x, double y, boolean repaint) {
		viewport.zoomTo(x, y, repaint);
	}

	public void zoomBy(double factor, boolean repaint) {
		viewport.zoomBy(factor, repaint);
	}

	public void translateBy(int x, int y, boolean repaint) {
		viewport.translateBy(x, y, repaint);
	}

	public void zoomToFit() {
		viewport.zoomToFit();
	}

	public void zoomToWorld() {
		viewport.zoomToWorld();
	}

	public void zoomToIndex() {
		viewport.zoomToIndex();
	}

	public void zoomToSelection() {
		viewport.zoomToSelection();
	}

	public void zoomToScreenRectangle(Rectangle r, boolean out) {
		viewport.zoomToScreenRectangle(r, out);
	}

	public void zoomAboutScreenPoint(Point p, double factor) {
		viewport.zoomAboutScreenPoint(p, factor);
	}

	public void setProjection(Projection projection) {
		viewport.setProjection(projection);
	}

	public void setShowScaleBar(boolean b) {
		viewport.setShowScaleBar(b);
		repaintMap();
	}

	public boolean getShowScaleBar() {
		return viewport.getShowScaleBar();
	}

	public void setRenderType(int renderType) {
		viewport.setRenderType(renderType);
		repaintMap();
	}

	// MapPainter, handed on to the viewport

	public int getRenderType() {
		return viewport.getRenderType();
	}

	public Dimension getViewSize() {
		return viewport.getViewSize();
	}

	public ImageObserver getImageObserver() {
		return this;
	}

	public Projection getProjection() {
		return viewport.getProjection();
	}

	public DTransform getTransform() {
		return viewport.getTransform();
	}

	public DTransform getViewTransform() {
		return viewport.getViewTransform();
	}

	public Rectangle2D getViewBounds() {
		return viewport.getViewBounds();
	}

	public boolean isWorldMap() {
		return viewport.isWorldMap();
	}

	public Component getComponent() {
		return this;
	}

	public void transform(Point2D.Double src, Point2D.Double dest) {
		viewport.transform(src, dest);
	}

	public Rectangle transform(Rectangle2D r) {
		return viewport.transform(r);
	}

	public Rectangle2D inverseTransform(Rectangle2D r) {
		return viewport.inverseTransform(r);
	}

	public void inverseTransform(Point2D.Double src, Point2D.Double dest) {
		viewport.inverseTransform(src, dest);
	}

	public boolean isPrinting() {
		return viewport.isPrinting();
	}

	public int getChangedFlags() {
		return viewport.getChangedFlags();
	}

	public int getResolution() {
		return viewport.getResolution();
	}

	public int getLogicalResolution() {
		return viewport.getLogicalResolution();
	}

	public int getHitRadius() {
		return viewport.getHitRadius();
	}

	public double getScale() {
		return viewport.getScale();
	}

	public double getMetresScale() {
		return viewport.getMetresScale();
	}

	public double getPixelScale() {
		return viewport.getPixelScale();
	}

	public Color getSelectionColor() {
		return viewport.getSelectionColor();
	}

	public BufferedImage getImage() {
		return viewport.getImage();
	}

	/**
	 * Lets go of the map, the tool box and the viewport.
	 */
	public void dispose() {
		if (toolBox != null)
			toolBox.removePropertyChangeListener(this);
		toolBox = null;
		tool = null;
		dragTool = null;
		if (getMap() != null)
			getMap().removeMapListener(this);
		viewport.setImage(null);
		viewport.dispose();
	}
}
