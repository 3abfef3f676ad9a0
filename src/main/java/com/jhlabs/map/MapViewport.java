package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.app.StatusDisplay;
import com.jhlabs.app.Task;
import com.jhlabs.awt.GraphicsUtils;
import com.jhlabs.map.coord.LatLongCoordinateSystem;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.DTransform;
import com.jhlabs.map.proj.LinearProjection;
import com.jhlabs.map.proj.PlateCarreeProjection;
import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

public class MapViewport implements MapPainter, MapListener, ImageObserver, StatusDisplay {
	/**
	 * Maps geographic coordinates to view pixels. The point is projected first, then offset by the
	 * translation and multiplied by the scale. Y is negated because screen y grows downward.
	 * Example: scale 80, translate 0, 100x100 view, projected (1, 1) gives pixel (130, -30).
	 */
	class ViewTransform implements DTransform {
		public Point2D.Double transform(Point2D.Double src, Point2D.Double dest) {
			if (dest == null)
				dest = new DPoint();
			projection.transform(src, dest);
			dest.x = scale*(dest.x-translateX);
			dest.y = -scale*(dest.y-translateY);
			// width/2 is integer division, so an odd width of 101 centres at 50.
			if (centreView) {
				dest.x += width/2;
				dest.y += height/2;
			}
			return dest;
		}

		public void transform(double[] src, int srcOff, double[] dest, int destOff, int numPts) {
			projection.transform(src, srcOff, dest, destOff, numPts);
			// The projected points are now in dest, so scale them in place
			srcOff = destOff;
			while (numPts-- > 0) {
				double x = dest[srcOff++];
				double y = dest[srcOff++];
				x = scale*(x-translateX);
				y = -scale*(y-translateY);
				if (centreView) {
					x += width/2;
					y += height/2;
				}
				dest[destOff++] = x;
				dest[destOff++] = y;
			}
		}

		/**
		 * Undoes the forward steps in reverse order: remove the centre offset, divide by scale,
		 * add the translation, then inverse-project in place on dest.
		 */
		public Point2D.Double inverseTransform(Point2D.Double src, Point2D.Double dest) {
			if (dest == null)
				dest = new DPoint();
			if (centreView) {
				dest.x = (src.x-width/2)/scale+translateX;
				dest.y = (-src.y+height/2)/scale+translateY;
			} else {
				dest.x = (src.x)/scale+translateX;
				dest.y = (-src.y)/scale+translateY;
			}
			projection.inverseTransform(dest, dest);
			return dest;
		}

		public void inverseTransform(double[] src, int srcOff, double[] dest, int destOff, int numPts) {
			// destOff moves forward in the loop, so start keeps the first slot. The in-place
			// inverse projection then runs over the same numPts pairs.
			int start = destOff;
			for (int i = 0; i < numPts; i++) {
				double x = src[srcOff++];
				double y = src[srcOff++];
				if (centreView) {
					x = (x-width/2)/scale+translateX;
					y = (-y+height/2)/scale+translateY;
				} else {
					x = (x)/scale+translateX;
					y = (-y)/scale+translateY;
				}
				dest[destOff++] = x;
				dest[destOff++] = y;
			}
			projection.inverseTransform(dest, start, dest, start, numPts);
		}
	}

	/**
	 * Same as ViewTransform but without the projection step. Input must already be in projected
	 * units.
	 */
	class PortTransform implements DTransform {
		public Point2D.Double transform(Point2D.Double src, Point2D.Double dest) {
			if (dest == null)
				dest = new DPoint();
			dest.x = scale*(src.x-translateX);
			dest.y = -scale*(src.y-translateY);
			if (centreView) {
				dest.x += width/2;
				dest.y += height/2;
			}
			return dest;
		}

		public void transform(double[] src, int srcOff, double[] dest, int destOff, int numPts) {
			while (numPts-- > 0) {
				double x = src[srcOff++];
				double y = src[srcOff++];
				x = scale*(x-translateX);
				y = -scale*(y-translateY);
				if (centreView) {
					x += width/2;
					y += height/2;
				}
				dest[destOff++] = x;
				dest[destOff++] = y;
			}
		}

		public Point2D.Double inverseTransform(Point2D.Double src, Point2D.Double dest) {
			if (dest == null)
				dest = new DPoint();
			if (centreView) {
				dest.x = (src.x-width/2)/scale+translateX;
				dest.y = (-src.y+height/2)/scale+translateY;
			} else {
				dest.x = (src.x)/scale+translateX;
				dest.y = (-src.y)/scale+translateY;
			}
			return dest;
		}

		public void inverseTransform(double[] src, int srcOff, double[] dest, int destOff, int numPts) {
			while (numPts-- > 0) {
				double x = src[srcOff++];
				double y = src[srcOff++];
				if (centreView) {
					x = (x-width/2)/scale+translateX;
					y = (-y+height/2)/scale+translateY;
				} else {
					x = (x)/scale+translateX;
					y = (-y)/scale+translateY;
				}
				dest[destOff++] = x;
				dest[destOff++] = y;
			}
		}
	}

	/**
	 * Snapshots scale and translation when it is constructed, so it must be created before the
	 * view is changed. doTask is empty because the caller has already applied the change.
	 */
	static class ChangeViewTask extends Task {
		private final MapViewport port;
		private double scale;
		private double translateX;
		private double translateY;

		public ChangeViewTask(MapViewport port) {
			this.port = port;
			scale = port.scale;
			translateX = port.translateX;
			translateY = port.translateY;
		}

		public void doTask() {
		}

		/**
		 * Swaps rather than assigns, so each call toggles between the two stored views. That lets
		 * redo reuse undo.
		 */
		public void undo() {
			double tmp;
			tmp = port.scale;
			port.scale = scale;
			scale = tmp;
			tmp = port.translateX;
			port.translateX = translateX;
			translateX = tmp;
			tmp = port.translateY;
			port.translateY = translateY;
			translateY = tmp;
			port.notifyViewChanged();
		}

		/**
		 * Redo swaps the stored view back, just like undo
		 */
		public void redo() {
			undo();
		}
	}

	public static int hitRadius = 3;
	protected MapApplication application;
	protected MapDocument document;
	protected BufferedImage offscreenImage;
	public static boolean useLoadThreads;
	protected Map map;
	protected DTransform portTransform;
	protected DTransform viewTransform;
	protected Projection projection = new LinearProjection();
	protected double scale = 80;
	protected double translateX = 0;
	protected double translateY = 0;
	public boolean centreView = true;
	public int changedFlags = 0;
	protected int width;
	protected int height;
	protected Image backgroundImage = null;
	protected StatusDisplay status;
	protected boolean printing = false;
	protected boolean isOverview = false;
	protected boolean showScaleBar = true;
	protected boolean showNorth = false;
	protected Rectangle2D backgroundBounds = null;
	protected boolean viewChanged = true;
	public transient UndoManager undoManager;
	private Component component;
	private int resolution;
	private int logicalResolution;
	private double mapScale;
	private double metresScale;
	private double pixelScale;
	private int renderType = QUALITY;
	private Rectangle2D fitBounds = null;
	
	/**
	 * isOverview must be a Boolean or null; any other type throws ClassCastException.
	 */
	public MapViewport(MapDocument document, StatusDisplay status, Object isOverview) {
		this.document = document;
		this.application = (MapApplication) document.getApplication();
		this.status = status;
		setMap(document.getMap());
		this.isOverview = isOverview!=null ? ((Boolean)isOverview).booleanValue() : false;
		undoManager = new UndoManager();
		// Only the last 10 view changes can be undone.
		undoManager.setLimit(10);
		height = 100;
		width = 100;

		resolution = Toolkit.getDefaultToolkit().getScreenResolution();
		logicalResolution = 72;
		calculateScale();

		// The field is static, so every new viewport resets this setting for all viewports.
		useLoadThreads = application.getBooleanProperty("map.multithreaded-loading", false);
	}
	
	/**
	 * The projection is cloned so that changing one viewport's projection leaves the other alone.
	 * ViewTransform is an inner class that reads its own viewport's fields, so it is left null and
	 * rebuilt lazily for this instance.
	 */
	public MapViewport(MapViewport v) {
		document = v.document;
		application = v.application;
		status = v.status;
		map = v.map;
		undoManager = new UndoManager();
		undoManager.setLimit(10);
		width = v.width;
		height = v.height;
		centreView = v.centreView;
		scale = v.scale;
		translateX = v.translateX;
		translateY = v.translateY;
		projection = (Projection) v.projection.clone();
		viewTransform = null;
		resolution = v.resolution;
		component = v.component;
	}
	
	/**
	 * Status is null, so progress and messages from this viewport are dropped.
	 */
	public MapViewport(MapView v) {
		document = v.getMapDocument();
		application = (MapApplication) document.getApplication();
		status = null;
		map = v.getMap();
		undoManager = new UndoManager();
		undoManager.setLimit(10);
		width = v.getSize().width;
		height = v.getSize().height;
		centreView = v.getViewport().centreView;
		scale = v.getViewport().scale;
		translateX = v.getViewport().translateX;
		translateY = v.getViewport().translateY;
		projection = (Projection) v.getProjection().clone();
		viewTransform = null;
		resolution = 72;
	}
	
	public MapViewport getViewport() {
		return this;
	}
	
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}
	
	public int getResolution() {
		return resolution;
	}
	
	public void setLogicalResolution(int logicalResolution) {
		this.logicalResolution = logicalResolution;
	}
	
	public int getLogicalResolution() {
		return logicalResolution;
	}
	
	public boolean isOverview() {
		return isOverview;
	}
	
	public void setRenderType(int renderType) {
		this.renderType = renderType;
	}
	
	public int getRenderType() {
		return renderType;
	}
	
	public void setImage(BufferedImage image) {
		this.offscreenImage = image;
	}
	
	public BufferedImage getImage() {
		return offscreenImage;
	}
	
	/**
	 * Gets the changedFlags attribute of the MapViewport object
	 * 
	 */
	public int getChangedFlags() {
		return changedFlags;
	}
	
	/**
	 * Does nothing in a viewport without a component
	 * 
	 */
	public void repaint() {
	}
	
	/**
	 * Does nothing in a viewport without a component
	 * 
	 */
	public void repaint(int x, int y, int width, int height) {
	}
	
	/**
	 * Sets the size of the viewport
	 * 
	 */
	public void setSize(int width, int height) {
		// notifyViewChanged sets VIEW_CHANGED and setProjection sets VIEW_CHANGED and
		// PROJECTION_CHANGED. loadDynamicLayers clears all bits.
		changedFlags |= SIZE_CHANGED;
		map.viewChanged(SIZE_CHANGED);
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Gets the size of the viewport
	 * 
	 */
	public Dimension getSize() {
		return new Dimension(width, height);
	}
	
	/**
	 * Gets the view size
	 * 
	 */
	public Dimension getViewSize() {
		return new Dimension(width, height);
	}
	
	/**
	 * Gets the image observer
	 * 
	 */
	public ImageObserver getImageObserver() {
		return this;
	}
	
	/**
	 * Sets the component to listen to for resize/repaint events
	 * 
	 */
	public void setComponent(Component component) {
		this.component = component;
	}
	
	/**
	 * Gets the component to listen to for resize/repaint events
	 * 
	 */
	public Component getComponent() {
		return component;
	}
	
	/**
	 * Sets the map document of the MapViewport object
	 * 
	 */
	public void setMapDocument(MapDocument document) {
		this.document = document;
	}
	
	/**
	 * Gets the map document of the MapViewport object
	 * 
	 */
	public MapDocument getMapDocument() {
		return document;
	}
	
	/**
	 * Sets the map attribute of the MapViewport object
	 * 
	 */
	public void setMap(Map map) {
		if (this.map != null) {
			this.map.removeMapListener(this);
		}
		this.map = map;
		// Replaces any projection set earlier: plate carrée for a lat/long coordinate system,
		// linear otherwise.
		projection = isWorldMap() ? new PlateCarreeProjection() : new LinearProjection();
		calculateScale();
		repaintMap();
	}
	
	/**
	 * Gets the map attribute of the MapViewport object
	 * 
	 */
	public Map getMap() {
		return map;
	}
	
	/**
	 * Sets the showScaleBar attribute of the MapViewport object
	 * 
	 */
	public void setShowScaleBar(boolean showScaleBar) {
		this.showScaleBar = showScaleBar;
	}
	
	/**
	 * Gets the showScaleBar attribute of the MapViewport object
	 * 
	 */
	public boolean getShowScaleBar() {
		return showScaleBar;
	}
	
	/**
	 * Sets the showNorth attribute of the MapViewport object
	 * 
	 */
	public void setShowNorth(boolean showNorth) {
		this.showNorth = showNorth;
	}
	
	
	/**
	 * Gets the showNorth attribute of the MapViewport object
	 * 
	 */
	public boolean getShowNorth() {
		return showNorth;
	}
	
	/**
	 * Keeps receiving image updates until the image is complete or aborted
	 * 
	 */
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
		// Returning true asks for more updates, until the image is fully loaded or loading is
		// aborted.
		return (flags & (ALLBITS | ABORT)) == 0;
	}
	
	/**
	 * Sets the backgroundImage attribute of the MapViewport object
	 * 
	 */
	public void setBackgroundImage(Image backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	
	/**
	 * Gets the backgroundImage attribute of the MapViewport object
	 * 
	 */
	public Image getBackgroundImage() {
		return backgroundImage;
	}
	
	/**
	 * Sets the backgroundBounds attribute of the MapViewport object
	 * 
	 */
	public void setBackgroundBounds(Rectangle2D backgroundBounds) {
		this.backgroundBounds = backgroundBounds;
	}
	
	/**
	 * Gets the backgroundBounds attribute of the MapViewport object
	 * 
	 */
	public Rectangle2D getBackgroundBounds() {
		return backgroundBounds;
	}
	
	/**
	 * Gets the hilight color
	 * 
	 */
	public Color getSelectionColor() {
		return application.getSelectionColor();
	}
	
	/**
	 * Gets the hit radius
	 * 
	 */
	public int getHitRadius() {
		return hitRadius;
	}
	
	/**
	 * Gets the transform from projected coordinates to view coordinates
	 * 
	 */
	public DTransform getTransform() {
		if (portTransform == null) {
			portTransform = new PortTransform();
		}
		return portTransform;
	}
	
	/**
	 * Sets the view transform
	 * 
	 */
	public void setViewTransform(DTransform t) {
		viewTransform = t;
	}
	
	/**
	 * Gets the transform from map coordinates to view coordinates
	 * 
	 */
	public DTransform getViewTransform() {
		if (viewTransform == null) {
			viewTransform = new ViewTransform();
		}
		return viewTransform;
	}
	
	/**
	 * Transforms map coords to view coords
	 */
	public void transform(Point2D.Double in, Point2D.Double out) {
		projection.transform(in, out);
		out.x = scale*(out.x-translateX);
		out.y = -scale*(out.y-translateY);
		if (centreView) {
			out.x += width/2;
			out.y += height/2;
		}
	}
	
	/**
	 * Transforms view coords to map coords
	 */
	public void inverseTransform(Point2D.Double in, Point2D.Double out) {
		// out.x is written before in.y is read, but only in.y is used for out.y, so in and out may
		// be the same object.
		if (centreView) {
			out.x = (in.x-width/2)/scale+translateX;
			out.y = (-in.y+height/2)/scale+translateY;
		} else {
			out.x = (in.x)/scale+translateX;
			out.y = (-in.y)/scale+translateY;
		}
		projection.inverseTransform(out, out);
	}
	
	/**
	 * Transforms a local Rectangle2D to a Rectangle in view coordinates
	 * 
	 */
	public Rectangle transform(Rectangle2D r) {
		// A projected rectangle can have curved edges, so a 7x7 grid of points (steps of width/6)
		// is projected and their extremes taken. The int casts truncate toward zero.
		if (isWorldMap()) {
			DPoint in = new DPoint();
			DPoint out = new DPoint();
			double x, y;
			double left = 0, right = 0, top = 0, bottom = 0;
			for (int ix = 0; ix < 7; ++ix) {
				x = r.getX()+r.getWidth()*ix/6;
				for (int iy = 0; iy < 7; ++iy) {
					y = r.getY()+r.getHeight()*iy/6;
					in.x = x;
					in.y = y;
					transform(in, out);
					if (ix == 0 && iy == 0) {
						left = right = out.x;
						top = bottom = out.y;
					} else {
						left = Math.min(left, out.x);
						right = Math.max(right, out.x);
						top = Math.min(top, out.y);
						bottom = Math.max(bottom, out.y);
					}
				}
			}
			return new Rectangle((int) left, (int) top, (int) (right-left), (int) (bottom-top));
		} else {
			double x = r.getX();
			double y = r.getY();
			Rectangle outR = new Rectangle();
			DPoint in = new DPoint(x, y);
			DPoint out = new DPoint(0, 0);
			transform(in, out);
			outR.x = (int) out.x;
			outR.y = (int) out.y;
			in = new DPoint(x+r.getWidth(), y+r.getHeight());
			transform(in, out);
			outR.width = (int) out.x-outR.x;
			outR.height = (int) out.y-outR.y;
			// Y is negated by the transform, so the second corner usually lands above the first;
			// negative extents are flipped here.
			if (outR.width < 0) {
				outR.x += outR.width;
				outR.width = -outR.width;
			}
			if (outR.height < 0) {
				outR.y += outR.height;
				outR.height = -outR.height;
			}
			return outR;
		}
	}
	
	/**
	 * Transforms and clips a Rectangle2D in view coordinates to a Rectangle2D in map coordinates
	 * 
	 */
	public Rectangle2D inverseTransform(Rectangle2D r) {
		if (isWorldMap()) {
			DPoint in = new DPoint();
			DPoint out = new DPoint();
			double x, y;
			double left = 0, right = 0, top = 0, bottom = 0;
			boolean first = true;
			// 11x11 samples. Points off the projection's domain throw and are skipped. If every
			// sample fails, the bounds start from zeros.
			for (int ix = 0; ix <= 10; ++ix) {
				x = r.getX()+r.getWidth()*ix/10;
				for (int iy = 0; iy <= 10; ++iy) {
					y = r.getY()+r.getHeight()*iy/10;
					in.x = x;
					in.y = y;
					try {
						inverseTransform(in, out);
						if (first) {
							left = right = out.x;
							top = bottom = out.y;
							first = false;
						} else {
							left = Math.min(left, out.x);
							right = Math.max(right, out.x);
							top = Math.min(top, out.y);
							bottom = Math.max(bottom, out.y);
						}
					} catch (ProjectionException e) {
					} catch (IllegalArgumentException iae) {
					}
				}
			}
			// Clamps to the projection's limits, which are held in radians and converted to
			// degrees.
			left = Math.max(left, Math.toDegrees(projection.minLongitude));
			right = Math.min(right, Math.toDegrees(projection.maxLongitude));
			top = Math.max(top, Math.toDegrees(projection.minLatitude));
			bottom = Math.min(bottom, Math.toDegrees(projection.maxLatitude));
			return new DRectangle(left, top, right-left, bottom-top);
		} else {
			DRectangle outR = new DRectangle();
			DPoint in = new DPoint(r.getX(), r.getY());
			DPoint out = new DPoint(0, 0);
			inverseTransform(in, out);
			outR.x = out.x;
			outR.y = out.y;
			in = new DPoint(r.getMaxX(), r.getMaxY());
			inverseTransform(in, out);
			outR.width = out.x-outR.x;
			outR.height = out.y-outR.y;
			if (outR.width < 0) {
				outR.x += outR.width;
				outR.width = -outR.width;
			}
			if (outR.height < 0) {
				outR.y += outR.height;
				outR.height = -outR.height;
			}
			return outR;
		}
	}
	
	/**
	 * Gets the map scale computed by calculateScale
	 * 
	 */
	public double getScale() {
		return mapScale;
	}
	
	/**
	 * Gets the metresScale attribute of the MapViewport object
	 * 
	 */
	public double getMetresScale() {
		return metresScale;
	}
	
	/**
	 * Gets the pixelScale attribute of the MapViewport object
	 * 
	 */
	public double getPixelScale() {
		return pixelScale;
	}
	
	/**
	 * Calculates the map, metres and pixel scales from the current scale factor
	 * 
	 */
	public void calculateScale() {
		// 0.0254 is metres per inch. Example: scale 80 at 96 dpi gives 80/96*0.0254 ≈ 0.0212.
		mapScale = (scale/resolution)*0.0254;
		// 6.3710087714E06 is the Earth's radius in metres, turning units on the unit sphere into
		// metres for world maps.
		metresScale = scale*(isWorldMap() ? 6.3710087714E06 : 1);
		// Pixels per map unit. Projections other than the linear one give radians, so a map unit
		// (a degree) is PI/180 of them.
		pixelScale = projection instanceof LinearProjection ? scale : scale*Math.PI/180;
	}
	
	/**
	 * Gets the printing attribute of the MapViewport object
	 * 
	 */
	public boolean isPrinting() {
		return printing;
	}
	
	/**
	 * Reloads the data for the specified Layer
	 * 
	 */
	protected void reloadLayer(final Layer layer, Rectangle2D bounds) {
		try {
			layer.reload(map, bounds, this, this);
		} catch (Throwable e) {
			// When printing, running out of memory must abort the print rather than leave a layer
			// silently blank.
			if (printing && (e instanceof OutOfMemoryError))
				throw (OutOfMemoryError) e;
			// Taken offline so later loads skip this layer instead of failing again.
			layer.setOnline(false);
			String msg = e.getMessage();
			// A null message would appear as "null" in the formatted text.
			if (msg == null)
				msg = "";
			final Object[] arguments = { msg, layer };
			final String message = MessageFormat.format(application.localize("cantGetData"), arguments);
			final Throwable error = e;
			// Reported on the event thread because this may run on a loader thread.
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						Application.reportException(message, "Error", error);
					}
				});
		}
	}
	
	/**
	 * Unloads all the Layers
	 * 
	 */
	protected void unloadDynamicLayers() {
		Enumeration e = map.getLayers().elements();
		while (e.hasMoreElements()) {
			Layer layer = (Layer) e.nextElement();
			layer.unload();
		}
	}
	
	/**
	 * Loads all the online Layers that are visible, or printable when printing
	 * 
	 */
	protected void loadDynamicLayers(final Rectangle2D bounds) {
		ThreadGroup group = null;
		Vector threads = null;
		// Reloading replaces layer data, so selections would refer to stale features.
		map.deselectAll();
		if (useLoadThreads) {
			group = new ThreadGroup("Layer Loading");
			threads = new Vector();
		}
		try {
			Enumeration e = map.getLayers().elements();
			while (e.hasMoreElements()) {
				final Layer layer = (Layer) e.nextElement();
				if ((printing && layer.isPrintable()) || (!printing && layer.isVisible())) {
					if (layer.isOnline()) {
						showMessage("Loading layer: " + layer.getName());
						// Threadable layers load in parallel. Other layers load inline, in layer
						// order.
						if (useLoadThreads && layer.isThreadable()) {
							Thread thread = new Thread(group,
								new Runnable() {
									public void run() {
										reloadLayer(layer, bounds);
									}
								}, layer.getName());
							threads.addElement(thread);
							thread.start();
						} else {
							reloadLayer(layer, bounds);
						}
						// Threaded layers may still be loading when the message is cleared.
						showMessage("");
					}
				}
			}
			// Every loader thread is joined before changedFlags is reset. An interrupted join is
			// ignored and the remaining threads are still awaited.
			if (useLoadThreads) {
				e = threads.elements();
				while (e.hasMoreElements()) {
					Thread thread = (Thread) e.nextElement();
					try {
						thread.join();
					} catch (InterruptedException ie) {
					}
				}
			}
		} catch (Throwable e) {
			if (printing && (e instanceof OutOfMemoryError))
				throw (OutOfMemoryError) e;
			final Throwable error = e;
			String msg = e.getMessage();
			if (msg == null)
				msg = "";
			final Object[] arguments = { msg };
			final String message = MessageFormat.format(application.localize("loadingError"), arguments);
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						Application.reportException(message, "Error", error);
					}
				});
			showMessage("");
		}
		// Reset even after a loading error.
		changedFlags = 0;
	}
	
	public void repaintMap() {
		repaint();
	}
	
	public void repaintMap(int x, int y, int width, int height) {
		repaint(x, y, width, height);
	}
	
	public void printMap(Graphics2D g, Color overrideColor) {
		printing = true;
		paintMap(g, overrideColor);
		printing = false;
	}
	
	public void paintMap(Graphics2D g) {
		paintMap(g, null);
	}
	
	public void paintMap(Graphics2D g, Color overrideColor) {
		try {
			if (viewChanged) {
				// Synchronized so that two paints cannot reload layers at the same time.
				synchronized (this) {
					// When printing, layers are unloaded here and then loaded, painted and
					// unloaded one at a time below, so only one printing layer is in memory.
					if (printing)
						unloadDynamicLayers();
					else
						loadDynamicLayers(getViewBounds());
				}
			}
			// Cleared after loading, so the next paint skips the reload unless the view changes
			// again. A print unloads the printable layers, so it leaves it set for the next paint.
			viewChanged = printing;
			Rectangle clip = g.getClipBounds();
			g.setColor(map.getBackgroundColor());
			if (clip != null)
				g.fillRect(clip.x, clip.y, clip.width, clip.height);
			else
				g.fillRect(0, 0, width, height);
			if (backgroundImage != null) {
				if (backgroundBounds != null) {
					Rectangle r = transform(backgroundBounds);
					g.drawImage(backgroundImage, r.x, r.y, r.width, r.height, this);
				} else {
					// getWidth and getHeight return -1 while the image is still loading, which
					// shifts the centred position slightly.
					int width = backgroundImage.getWidth(this);
					int height = backgroundImage.getHeight(this);
					g.drawImage(backgroundImage, (this.width-width)/2, (this.height-height)/2, this);
				}
			}
			if (!isOverview && map != null) {
				Enumeration e = map.getLayerEnumeration();
				while (e.hasMoreElements()) {
					final Layer layer = (Layer) e.nextElement();
					try {
						if (printing) {
							if (layer.isPrintable()) {
								reloadLayer(layer, getViewBounds());
								layer.paint(g, this, overrideColor);
								layer.unload();
							}
						} else {
							if (layer.isVisible())
								layer.paint(g, this, overrideColor);
						}
					} catch (Throwable e2) {
						if (printing && (e2 instanceof OutOfMemoryError))
							throw (OutOfMemoryError) e2;
						// Hidden so that one failing layer does not raise an error on every
						// repaint.
						layer.setVisible(false);
						String msg = e2.getMessage();
						if (msg == null)
							msg = "";
						final Object[] arguments = new Object[] { msg, layer };
						final Throwable error = e2;
						SwingUtilities.invokeLater(
							new Runnable() {
								public void run() {
									String message = MessageFormat.format(application.localize("errorPaintingLayer"), arguments);
									Application.reportException(message, "Error", error);
								}
							});
					}
				}
			}
			g.setColor(Color.black);
			if (showScaleBar)
				paintScaleBar(g);
			if (showNorth)
				paintNorth(g);
		} catch (OutOfMemoryError e) {
			final Throwable error = e;
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						Application.reportException(application.localize("outOfMemoryPainting"), "Error", error);
					}
				});
		}
	}
	
	public void paintScaleBar(Graphics2D g) {
		Rectangle r = new Rectangle(32, 32, 200, 6);
		ScaleBar.drawScaleBar(g, r, 5, this);
	}
	
	public void paintNorth(Graphics2D g) {
		g.setColor(Color.black);
		GraphicsUtils.drawArrow(g, 50f, 120f, 50f, 60f, 3f, 18f, 9f);
		g.setFont(FontFactory.getFont("serif", Font.PLAIN, 36));
		g.drawString("N", 67, 110);
	}
	
	public void paintSelection(Graphics2D g) {
		g.setColor(application.getSelectionColor());
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		Enumeration e = map.selectedObjects();
		while (e.hasMoreElements()) {
			Feature feature = (Feature) e.nextElement();
			feature.highlight(g, this);
		}
	}
	
	public BufferedImage paintImage(Graphics2D g, BufferedImage image) {
		try {
			if (image == null) {
				GraphicsConfiguration gc = g.getDeviceConfiguration();
				// With no image given, one is created to match the device of g at the viewport
				// size.
				image = gc.createCompatibleImage(width, height);
			}
			Graphics2D g2 = image.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, MapView.qualityHints);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, MapView.antialiasHints);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, MapView.textAntialiasHints);
			g2.setRenderingHint(RenderingHints.KEY_DITHERING, MapView.ditheringHints);
			g2.setColor(map.getBackgroundColor());
			g2.fillRect(0, 0, width, height);
			paintMap(g2);
			g2.dispose();
			// The selection is drawn on g, not on the image, so the returned image holds only the
			// map.
			paintSelection(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
	
	public void print(Graphics g) {
	}
	
	public boolean isReadOnly() {
		return isOverview;
	}
	
	public boolean isWorldMap() {
		return map.getCoordinateSystem() instanceof LatLongCoordinateSystem;
	}
	
	/**
	 * Finds an object under a click in an objectlayer
	 * 
	 */
	public Feature findFeature(int x, int y) {
		return map.findFeature(x, y, this);
	}
	
	/**
	 * Returns the bounding box of the current viewport in map coordinates,
	 * or the map bounds if the view cannot be inverse projected
	 * 
	 */
	public Rectangle2D getViewBounds() {
		try {
			Dimension size = getSize();
			// Falls back to the map bounds when the view cannot be inverse-projected.
			return inverseTransform(new Rectangle(0, 0, size.width, size.height));
		} catch (ProjectionException e) {
			return map.getBounds();
		}
	}
	
	public void setFitBounds(Rectangle2D fitBounds) {
		this.fitBounds = fitBounds;
	}
	
	public Rectangle2D getFitBounds() {
		return fitBounds;
	}
	
	/**
	 * Zooms to the fit bounds if set, otherwise to the map bounds
	 */
	public void zoomToFit() {
		if (fitBounds != null)
			zoomTo(fitBounds);
		else
			zoomTo(map.getMapBounds());
	}
	
	/**
	 * Zooms to the bounding box of the selected objects
	 */
	public void zoomToSelection() {
		Rectangle2D r = Map.calculateBoundingBox(getMap().selectedObjects());
		if (r != null && !r.isEmpty()) {
			Rectangle vr = transform(r);
			// Leaves a 16-pixel border on each side around the selection.
			vr.grow(16, 16);
			zoomToScreenRectangle(vr, false);
		}
	}
	
	/**
	 * Zooms about a box drawn in screen coordinates
	 */
	public void zoomToScreenRectangle(Rectangle rect, boolean out) {
		int left = rect.x;
		int top = rect.y;
		int right = rect.x+rect.width;
		int bottom = rect.y+rect.height;
		Dimension size = getSize();
		int margin = 4;
		// A zero-width or zero-height rectangle divides by zero and gives an infinite factor.
		// Example: a 404-pixel view and a 100-pixel box give 4.0.
		double scaleX = (size.width-margin)/(double) (right-left);
		double scaleY = (size.height-margin)/(double) (bottom-top);
		double factor = Math.min(scaleX, scaleY);
		// The task is created before any change, and the inner calls pass false, so the whole zoom
		// becomes a single undo step.
		Task task = new ChangeViewTask(this);
		// Translation goes first so the pixel offset is converted at the old scale. Y has the
		// opposite sign because screen y points down.
		translateBy(-((size.width-(left+right))/2), (size.height-(top+bottom))/2, false);
		zoomBy(out ? 1/factor : factor, false);
		undoManager.addEdit(task);
		notifyViewChanged();
	}
	
	public void zoomAboutScreenPoint(Point p, double factor) {
		Dimension size = getSize();
		Task task = new ChangeViewTask(this);
		// Moves the clicked point to the view centre, then zooms about the centre.
		translateBy(-(size.width/2-p.x), size.height/2-p.y, false);
		zoomBy(factor, false);
		undoManager.addEdit(task);
		notifyViewChanged();
	}
	
	/**
	 * Zooms to a given bounding box i.e. sets scale and center point to values
	 * necessary to display the given bounding box in the view
	 * 
	 */
	public void zoomTo(Rectangle2D rectangle) {
		zoomTo(rectangle, getSize(), true);
	}
	
	/**
	 * Zooms to a given ViewInfo i.e. sets scale and center point to values
	 * necessary to display the given ViewInfo in the view
	 * 
	 */
	public void zoomTo(ViewInfo v) {
		zoomTo(v.getBounds(), getSize(), true);
	}
	
	/**
	 * Zooms to a given center point and width
	 * 
	 */
	public void zoomTo(double x, double y, double w) {
		// The height of 1 keeps the vertical fit loose, so the width normally decides the scale.
		zoomTo(new DRectangle(x-w/2, y-0.5, w, 1));
	}
	
	/**
	 * Zooms to a given bounding box i.e. sets scale and center point to values
	 * necessary to display the given bounding box in the view
	 * 
	 */
	public void zoomTo(Rectangle2D rectangle, Dimension size, boolean repaint) {
		if (rectangle != null) {
			double x;
			double y;
			double left = 0;
			double right = 0;
			double top = 0;
			double bottom = 0;
			int margin = 0;
			DPoint in = new DPoint(0, 0);
			DPoint out = new DPoint(0, 0);
			double oldScale = scale;
			double oldTx = translateX;
			double oldTy = translateY;
			Task task = new ChangeViewTask(this);
			// Sampled on a 7x7 grid because projected edges can curve.
			for (int ix = 0; ix < 7; ++ix) {
				x = rectangle.getX()+rectangle.getWidth()*ix/6;
				for (int iy = 0; iy < 7; ++iy) {
					y = rectangle.getY()+rectangle.getHeight()*iy/6;
					in.x = x;
					in.y = y;
					projection.transform(in, out);
					if (ix == 0 && iy == 0) {
						left = right = out.x;
						top = bottom = out.y;
					} else {
						left = Math.min(left, out.x);
						right = Math.max(right, out.x);
						top = Math.min(top, out.y);
						bottom = Math.max(bottom, out.y);
					}
				}
			}
			// An empty rectangle divides by zero here.
			double scaleX = (size.width-margin)/(right-left);
			double scaleY = (size.height-margin)/(bottom-top);
			scale = Math.min(scaleX, scaleY);
			if (centreView) {
				translateX = (left+right)/2;
				translateY = (top+bottom)/2;
			} else {
				// Bottom is the largest projected y, which the negated y maps to the top of the
				// view.
				translateX = left;
				translateY = bottom;
			}
			// An undo entry and a repaint happen only when the view really changed and repaint is
			// true. With repaint false, the change is applied silently.
			if (scale != oldScale || translateX != oldTx || translateY != oldTy) {
				if (repaint) {
					undoManager.addEdit(task);
					notifyViewChanged();
				}
			}
		}
	}
	
	/**
	 * Zooms to a given center point
	 * 
	 */
	public void zoomTo(double x, double y, boolean repaint) {
		DPoint in = new DPoint(x, y);
		DPoint out = new DPoint(0, 0);
		Task task = new ChangeViewTask(this);
		projection.transform(in, out);
		// Centres on the projected point. The scale is unchanged.
		translateX = out.x;
		translateY = out.y;
		if (repaint) {
			undoManager.addEdit(task);
			notifyViewChanged();
		}
	}
	
	/**
	 * Zooms the view by a given factor
	 * 
	 */
	public void zoomBy(double factor, boolean repaint) {
		Task task = new ChangeViewTask(this);
		scale *= factor;
		if (repaint) {
			undoManager.addEdit(task);
			notifyViewChanged();
		}
	}
	
	/**
	 * Translates the view by a given amount
	 * 
	 */
	public void translateBy(int x, int y, boolean repaint) {
		Task task = new ChangeViewTask(this);
		// Converts pixels to projected units. Example: 40 pixels at scale 80 moves 0.5.
		translateX += x / scale;
		translateY += y / scale;
		if (repaint) {
			undoManager.addEdit(task);
			notifyViewChanged();
		}
	}
	
	/**
	 * Zooms the view to the whole world
	 * 
	 */
	public void zoomToWorld() {
		zoomTo(MapMath.WORLD_BOUNDS);
	}
	
	/**
	 * Zooms the view to the map's index bounds, or to the top layer's bounds if there are none
	 * 
	 */
	public void zoomToIndex() {
		Rectangle2D r = map.getIndexBounds();
		if (r == null)
			r = getMap().getTopLayer().getBounds();
		zoomTo(r);
	}
	
	/**
	 * Sets the projection that will be used during drawing and conversion
	 * 
	 */
	public void setProjection(Projection projection) {
		this.projection = projection;
		changedFlags |= VIEW_CHANGED | PROJECTION_CHANGED;
		map.viewChanged(VIEW_CHANGED | PROJECTION_CHANGED);
		notifyViewChanged();
	}
	
	/**
	 * Returns the in-use projection
	 * 
	 */
	public Projection getProjection() {
		return projection;
	}
	
	/**
	 * Shows progress on the status display
	 * 
	 */
	public void showProgress(int n) {
		if (status != null)
			status.showProgress(n);
	}
	
	/**
	 * Shows a message on the status display
	 * 
	 */
	public void showMessage(String message) {
		if (status != null)
			status.showMessage(message);
	}
	
	public void mapChanged(MapEvent event) {
	}
	
	public void notifyViewChanged() {
		changedFlags |= VIEW_CHANGED;
		map.viewChanged(VIEW_CHANGED);
		calculateScale();
		// An overview only repaints; it never sets viewChanged, so it never reloads layers.
		if (isOverview)
			repaint();
		else {
			viewChanged = true;
			repaintMap();
		}
	}
	
	/**
	 * Clean up any pointers we've still got
	 * 
	 */
	public void dispose() {
		if (Application.debugLevel > 0)
			System.out.println("dispose: " + this);
		map.removeMapListener(this);
		// After dispose, any method that uses map throws NullPointerException.
		map = null;
		document = null;
		application = null;
		status = null;
	}
	
	public void finalize() {
		if (Application.debugLevel > 0)
			System.out.println("finalize: " + this);
	}
}
