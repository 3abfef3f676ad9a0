/*
 * A Printable that draws a map viewport onto a page. It takes fixed margins off the imageable
 * area, or off a supplied page rectangle, and can scale the view to fit. It aligns the result
 * within that area and renders the map through a translated, clipped and scaled graphics. It then
 * draws a border around the map, a centred header above it and a footer below it, with keys such
 * as [page] substituted. The shorter constructors all pass the viewport's current view bounds to
 * the full one.
 */
package com.jhlabs.map;

import com.jhlabs.app.Application;
import com.jhlabs.app.StatusDisplay;
import com.jhlabs.awt.Alignment;
import com.jhlabs.awt.Direction;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Date;

/**
 * A MapPrinter is a Printable for printing maps.
 */

public class MapPrinter implements Printable, Direction {

	/*
	 * Default print margins.
	 */
	public static int TOP_MARGIN = 2*12;
	/**
	 * The margins are in page units. The 24 units at the top and bottom leave room for the header
	 * and footer, which are drawn outside the map rectangle.
	 */
	public static int BOTTOM_MARGIN = 2*12;
	public static int LEFT_MARGIN = 2;
	public static int RIGHT_MARGIN = 2;

	private MapViewport mapView;

	private boolean previewing;

	private Rectangle2D printBounds;

	private Rectangle2D pageBounds;

	/*
	 * Number of pages in print job.
	 */
	private int numPages = 1;

	/*
	 * Alignment of the map within printable area.
	 */
	private int alignment = CENTER;

	/*
	 * Scale the view to max allowed size.
	 */
	private boolean zoomToFit;

	/*
	 * Resolution in DPI.
	 */
	private int resolution;

	private StatusDisplay status;

	public MapPrinter(MapViewport mapView, boolean previewing, boolean zoomToFit) {
		// This uses no page rectangle, centred alignment and one page. The resolution of 0 means
		// the property default is used, and there is no status display.
		this(mapView, mapView.getViewBounds(), null, previewing, zoomToFit, CENTER, 1, 0, null);
	}

	public MapPrinter(MapViewport mapView, boolean previewing, boolean zoomToFit, int numPages) {
		this(mapView, mapView.getViewBounds(), null, previewing, zoomToFit, CENTER, numPages, 0, null);
	}

	public MapPrinter(MapViewport mapView, boolean previewing, boolean zoomToFit, int alignment, int numPages, int resolution, StatusDisplay status) {
		this(mapView, mapView.getViewBounds(), null, previewing, zoomToFit, alignment, numPages, resolution, status);
	}

	public MapPrinter(MapViewport mapView, Rectangle2D printBounds, Rectangle2D pageBounds, boolean previewing, boolean zoomToFit, int alignment, int numPages, int resolution, StatusDisplay status) {
		this.mapView = mapView;
		this.printBounds = printBounds;
		this.pageBounds = pageBounds;
		this.previewing = previewing;
		this.zoomToFit = zoomToFit;
		this.alignment = alignment;
		this.numPages = numPages;
		this.resolution = resolution;
		this.status = status;
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) {
		return print(g, pf, pageIndex, null, null);
	}

	/**
	 * A null header or footer is replaced by the map's own page header or footer.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex, String hd, String ft) {
		Graphics2D g2d = (Graphics2D)g;
		Font headerFont = FontFactory.getFont("serif", Font.PLAIN, 16);
		Font footerFont = FontFactory.getFont("serif", Font.PLAIN, 12);

		FontMetrics headerFontMetrics = g.getFontMetrics(headerFont);
		FontMetrics footerFontMetrics = g.getFontMetrics(footerFont);

		Rectangle clip = g2d.getClipBounds();

		Insets margins = new Insets(TOP_MARGIN, LEFT_MARGIN, BOTTOM_MARGIN, RIGHT_MARGIN);

		Dimension viewSize = mapView.getViewSize();

		Rectangle2D paperArea2D = pageBounds;
		Rectangle paintArea = new Rectangle();
		// For example, an imageable area of 468x648 at (72,72) leaves a paint area of 464x600 at
		// (74,96).
		if (paperArea2D==null) {
			paperArea2D = new Rectangle2D.Double(pf.getImageableX(), pf.getImageableY(), pf.getImageableWidth(), pf.getImageableHeight());
		}
		paintArea.setRect(paperArea2D);
		paintArea.x += margins.left;
		paintArea.y += margins.top;
		paintArea.width -= margins.left + margins.right;
		paintArea.height -= margins.top + margins.bottom;

		double scale = 1.0;

		// fit whole area on a page
		if (zoomToFit) {
			// For example, a view of 800x600 in a 464x600 area gives xscale 0.58 and yscale 1.0.
			// The smaller value, 0.58, is used, so the map becomes 464x348.
			double xscale = (double)paintArea.width/(double)viewSize.width;
			double yscale = (double)paintArea.height/(double)viewSize.height;
			scale = Math.min(xscale, yscale);
		} 

		// Progress is the bottom of the clip as a percentage of the imageable height. Both the
		// message and the progress are suppressed while previewing.
		if (status!=null && !previewing) {
			status.showMessage("Printing page "+(pageIndex+1)+" of "+numPages);
			status.showProgress(100*(clip.y+clip.height)/(int)pf.getImageableHeight());
		}

		int w = (int)(viewSize.width*scale);
		int h = (int)(viewSize.height*scale);

		Rectangle page = new Rectangle();
		page.setRect(paintArea);
		// The paint area is shrunk to the scaled map size and then aligned within the full margin
		// area held in page.
		paintArea.width = w;
		paintArea.height = h;
		Alignment.alignInCell(paintArea, page, alignment, 0);

		MapDocument document = mapView.getMapDocument();
		Map map = mapView.getMap();

		// A resolution of 0 falls back to the "map.printing.resolution" property, which defaults
		// to 288.
		mapView.setLogicalResolution(resolution!=0 ? resolution : Application.theApplication.getIntegerProperty("map.printing.resolution", 288));
		// The child graphics is translated to the map rectangle and clipped to it, so the map is
		// drawn from its own origin.
		Graphics2D g3 =  (Graphics2D)g2d.create(paintArea.x, paintArea.y, paintArea.width, paintArea.height);
		g3.scale(scale, scale);
		g3.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		g3.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		// The "map.interface.printBlack" property, true by default, makes the map print in black.
		if (document.getApplication().getBooleanProperty("map.interface.printBlack", true))
			mapView.printMap(g3, Color.black);
		else
			mapView.printMap(g3, null);
		// Borders and text are then drawn on the original graphics, which is unscaled, around the
		// aligned map rectangle.
		g3.dispose();

		if (hd==null)
			hd = map.getPageHeader();
		if (ft==null)
			ft = map.getPageFooter();

		paintPageBorder(g2d, paintArea);
		paintPageHeader(g2d, paintArea, substituteHeaderKeys(hd, document, pageIndex), headerFont);
		paintPageFooter(g2d, paintArea, substituteHeaderKeys(ft, document, pageIndex), footerFont);

		// This returns PAGE_EXISTS for any page index. The page count is used only in the status
		// message and in the [pages] key.
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Only the first occurrence of each key is replaced. For example, "Page [page] of [pages]" on
	 * page index 0 of 3 becomes "Page 1 of 3".
	 */
	public String substituteHeaderKeys(String title, MapDocument document, int pageNumber) {
		int pos;

		if ((pos=title.indexOf("[date]"))!=-1)
			title = title.substring(0, pos)+new Date().toString()+title.substring(pos+"[date]".length());

		if ((pos=title.indexOf("[title]"))!=-1)
			title = title.substring(0, pos)+document.getTitle()+title.substring(pos+"[title]".length());

		if ((pos=title.indexOf("[page]"))!=-1)
			title = title.substring(0, pos)+(pageNumber+1)+title.substring(pos+"[page]".length());

		if ((pos=title.indexOf("[pages]"))!=-1)
			title = title.substring(0, pos)+numPages+title.substring(pos+"[pages]".length());

		return title;
	}

	public void paintPageBorder(Graphics2D g, Rectangle r) {
		g.setColor(Color.black);
		g.draw(r);
	}

	public void paintPageHeader(Graphics2D g, Rectangle r, String title, Font font) {
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics(font);
		g.setColor(Color.black);
		// The header is centred horizontally. Its baseline sits above the map's top edge by the
		// leading plus the descent, so descenders clear the border.
		g.drawString(title, r.x+(r.width-fm.stringWidth(title))/2, r.y-fm.getLeading()-fm.getDescent());
	}

	public void paintPageFooter(Graphics2D g, Rectangle r, String title, Font font) {
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics(font);
		g.setColor(Color.black);
		// The footer is left-aligned. Its baseline sits one line height, less the descent, plus 2
		// units below the map's bottom edge.
		g.drawString(title, r.x, r.y+r.height+fm.getHeight()-fm.getDescent()+2);
	}

	/**
	 * This gives the imageable width less the side margins; for example, 468 becomes 464.
	 */
	public static double getImageableWidth(PageFormat pf) {
		return pf.getImageableWidth()-LEFT_MARGIN-RIGHT_MARGIN;
	}

	/**
	 * This gives the imageable height less the top and bottom margins; for example, 648 becomes
	 * 600.
	 */
	public static double getImageableHeight(PageFormat pf) {
		return pf.getImageableHeight()-TOP_MARGIN-BOTTOM_MARGIN;
	}

}
