/*
 * Paints page decorations over the map view: a scale bar, a north arrow, a half-transparent white
 * border with an outline and the map's page header as a title, a rotated faint watermark, and a
 * legend at the lower left. Each item is drawn only when its public show flag is set.
 * FrameLayerCustomizer edits these flags, and writeAttributes saves them inside a "frame-layer"
 * object. Items are painted in a fixed order, so later ones cover earlier ones, and the base layer
 * paints last.
 */
package com.jhlabs.map.layer;

import com.jhlabs.awt.GraphicsUtils;
import com.jhlabs.map.AbstractLayer;
import com.jhlabs.map.BasicFeature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.FontFactory;
import com.jhlabs.map.LegendFeature;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.jhlabs.map.ScaleBar;
import com.jhlabs.map.geom.DRectangle;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A Layer that draws the map frame, scale bar, north arrow, watermark,
 * legend and map header.
 *
 */
public class FrameLayer extends AbstractLayer {
	static final long serialVersionUID = 2092378194266921672L;

	public boolean showScalebar = true;
	public boolean showNorthArrow = true;
	public boolean showFrame = true;
	public boolean showWatermark = true;
	public boolean showLegend = true;

	/**
	 * Static, so every FrameLayer shares one icon, which is loaded on the first getIcon call.
	 */
	private static Icon icon;

	public FrameLayer() {
		super("Frame");
		setLocked(true);
	}

	public void paintLayer(Graphics2D g, MapPainter view, Color overrideColor) {
		Dimension d = view.getViewSize();

		// The order matters: the watermark and legend are drawn after the scale bar, arrow and
		// frame, so they paint over them where they overlap.
		if (this.showScalebar) {
			this.paintScaleBar(g, view);
		}
		if (this.showNorthArrow) {
			this.paintNorth(g);
		}
		if (this.showFrame) {
			this.paintFrame(g, view);
		}
		if (this.showWatermark) {
			this.paintWaterMark(g, view);
		}
		if (this.showLegend) {
			LegendFeature lf = new LegendFeature(new DRectangle(), new FeatureStyle());
			Dimension ld = lf.getPreferredSize(g, view.getMap());
			// The legend sits 10 pixels in from the left and ends 10 pixels above the bottom,
			// inside the frame margin. For example, a view 600 high with a legend 100 high gives y
			// = 490, so the legend ends at 590.
			lf.setGeometry(new DRectangle(10, d.height - ld.height - 10, ld.width, ld.height));
			lf.paint(g, view, null);
		}

		super.paintLayer(g, view, overrideColor);
	}

	public void paintFrame(Graphics2D g, MapPainter view) {
		Dimension d = view.getViewSize();
		Composite composite = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g.setColor(Color.white);
		// Left and right strips run the full height, while top and bottom strips span only x 10 to
		// width-10. Because they do not overlap, the half-transparent corners are not painted
		// twice and darkened.
		g.fillRect(0, 0, 10, d.height);
		g.fillRect(d.width - 10, 0, 10, d.height);
		g.fillRect(10, 0, d.width - 20, 10);
		g.fillRect(10, d.height - 10, d.width - 20, 10);
		// The composite is restored before the outline and title, so they draw opaque.
		g.setComposite(composite);
		g.setColor(Color.black);
		g.drawRect(10, 10, d.width - 20, d.height - 20);

		String title = view.getMap().getPageHeader();
		g.setColor(Color.black);
		g.setFont(FontFactory.getFont("serif", Font.PLAIN, 36));
		FontMetrics fm = g.getFontMetrics();
		// The title is centred horizontally, with its baseline at the font ascent plus 2, so the
		// text top sits about 2 pixels below the view's top edge.
		g.drawString(title, (d.width-fm.stringWidth(title))/2, fm.getAscent()+2);
	}

	public void paintScaleBar(Graphics2D g, MapPainter view) {
		// The position is fixed in view pixels, just below the north arrow, which spans y 60 to
		// 120.
		Rectangle r = new Rectangle(32, 132, 200, 6);
		ScaleBar.drawScaleBar(g, r, 5, view);
	}

	public void paintNorth(Graphics2D g) {
		g.setColor(Color.black);
		GraphicsUtils.drawArrow(g, 50, 120, 50, 60, 3, 18, 9);
		g.setFont(FontFactory.getFont("serif", Font.PLAIN, 36));
		// The "N" is placed at x 67, to the right of the arrow line at x 50.
		g.drawString("N", 67, 110);
	}

	public void paintWaterMark(Graphics2D g, MapPainter view) {
		Dimension d = view.getViewSize();
		g.setColor(Color.blue.brighter());
		g.setFont(FontFactory.getFont("sansserif", Font.PLAIN, d.height/5));
		AffineTransform t = g.getTransform();
		// The font is a fifth of the view height, and the text starts at a fifth of the width and
		// a tenth of the height. A 1000x600 view gives a 120-point font with its origin at (200,
		// 60).
		g.translate(d.width/5, d.height/10);
		g.rotate(Math.toRadians(45));
		Composite composite = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
		g.drawString("WATERMARK", 0, 0);
		g.setComposite(composite);
		// The saved transform is restored, so the translate and 45-degree rotation do not carry
		// over to later painting.
		g.setTransform(t);
	}

	public Icon getIcon() {
		if (icon == null)
			icon = new ImageIcon(getClass().getResource("FrameLayer.gif"));
		return icon;
	}

	public void writeAttributes(MapWriter out) {
		super.writeAttributes(out);
		// Attribute names match the field names.
		out.writeAttribute("showScalebar", showScalebar);
		out.writeAttribute("showNorthArrow", showNorthArrow);
		out.writeAttribute("showFrame", showFrame);
		out.writeAttribute("showWatermark", showWatermark);
		out.writeAttribute("showLegend", showLegend);
	}

	public Component getCustomizer() {
		return new FrameLayerCustomizer(this);
	}

	public void write(MapWriter out) {
		out.startObject("frame-layer");
		writeAttributes(out);
		out.endObject();
	}
}
