package com.jhlabs.map;

import com.jhlabs.map.style.StyleMapper;
import com.jhlabs.map.symbol.SymbolSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.Serializable;
import java.util.Vector;

/**
 * The drawing settings shared by features: line, fill, text and symbol, looked up in the map by its code.
 */
public class FeatureStyle implements MapWritable, Cloneable, Serializable {

	/**
	 * Built-in dash patterns, selected by <code>dash</code>; entry 0 (null) is a solid line.
	 */
	public static float[][] dashStyles = {
		null,
		{ 2, 2 },
		{ 6, 4 },
		{ 12, 6 },
		{ 12, 4, 2, 4 },
	};

	public Object code;
	public Font font;
	public Paint strokeColor = Color.black;
	public Paint fillColor;
	public Paint textColor;
	public float lineWidth = 1;
	/** A BasicStroke cap and join constant. */
	public int lineCap = BasicStroke.CAP_BUTT;
	public int lineJoin = BasicStroke.JOIN_MITER;
	/** Index into dashStyles (or of an application stroke in the style editor). */
	public int dash;
	/** A custom stroke, used instead of width, caps, joins and dash when set; not saved. */
	public transient Stroke stroke;
	public boolean visible = true;
	public float symbolSize = 8;

	private String description;
	private boolean printable = true;
	private double minScale, maxScale;
	private boolean scaleLineWidth;
	private float textSize = 12;
	private int textAnchor;
	private boolean scaleText;
	private Paint symbolPaint = Color.black;
	private transient SymbolSet symbolSet;
	private String symbolSetName;
	private int symbolID;
	private Symbol symbol;
	private boolean scaleSymbol;
	private StyleMapper styleMapper;
	private transient Theme theme;
	private transient boolean changed;

	public FeatureStyle() {
	}

	public FeatureStyle(String code) {
		this.code = code;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public void setCode(Object code) { this.code = code; }
	public Object getCode() { return code; }

	/**
	 * The name shown to the user; the code when no description was given.
	 */
	public void setDescription(String description) { this.description = description; }
	public String getDescription() { return description != null ? description : code != null ? code.toString() : ""; }

	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean isVisible() { return visible; }
	public void setPrintable(boolean printable) { this.printable = printable; }
	public boolean isPrintable() { return printable; }

	/** Scale limits of the features drawn in this style; 0 means no limit. */
	public void setMinScale(double minScale) { this.minScale = minScale; }
	public double getMinScale() { return minScale; }
	public void setMaxScale(double maxScale) { this.maxScale = maxScale; }
	public double getMaxScale() { return maxScale; }

	public void setStrokePaint(Paint paint) { strokeColor = paint; }
	public Paint getStrokePaint() { return strokeColor; }
	public void setFillPaint(Paint paint) { fillColor = paint; }
	public Paint getFillPaint() { return fillColor; }
	public void setTextPaint(Paint paint) { textColor = paint; }
	public Paint getTextPaint() { return textColor; }
	public void setSymbolPaint(Paint paint) { symbolPaint = paint; }
	public Paint getSymbolPaint() { return symbolPaint; }

	public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
	public float getLineWidth() { return lineWidth; }
	public void setLineCap(int lineCap) { this.lineCap = lineCap; }
	public void setLineJoin(int lineJoin) { this.lineJoin = lineJoin; }
	public void setDash(int dash) { this.dash = dash; }
	/** When set, the line width is in map units and follows the view's scale. */
	public void setScaleLineWidth(boolean scaleLineWidth) { this.scaleLineWidth = scaleLineWidth; }
	public boolean getScaleLineWidth() { return scaleLineWidth; }
	public void setStroke(Stroke stroke) { this.stroke = stroke; }

	/**
	 * The stroke for lines at the given pixel scale (pixels per map unit).
	 */
	public Stroke getStroke(double pixelScale) {
		if (stroke != null)
			return stroke;
		float width = scaleLineWidth ? (float)(lineWidth * pixelScale) : lineWidth;
		float[] pattern = dash >= 0 && dash < dashStyles.length ? dashStyles[dash] : null;
		return new BasicStroke(width, lineCap, lineJoin, 10, pattern, 0);
	}

	public void setFont(Font font) { this.font = font; }
	public Font getFont() { return font; }
	/** Text height in map units, used when text scales with the map. */
	public void setTextSize(float textSize) { this.textSize = textSize; }
	public float getTextSize() { return textSize; }
	public void setTextAnchor(int textAnchor) { this.textAnchor = textAnchor; }
	public int getTextAnchor() { return textAnchor; }
	public void setScaleText(boolean scaleText) { this.scaleText = scaleText; }
	public boolean getScaleText() { return scaleText; }

	public void setSymbolSet(SymbolSet symbolSet) {
		this.symbolSet = symbolSet;
		symbolSetName = symbolSet == null ? null : symbolSet.toString();
	}

	public SymbolSet getSymbolSet() {
		if (symbolSet == null && symbolSetName != null && MapApplication.getInstance() != null) {
			Vector sets = MapApplication.getInstance().getSymbolSets();
			for (int i = 0; i < sets.size(); i++)
				if (symbolSetName.equals(sets.elementAt(i).toString()))
					symbolSet = (SymbolSet)sets.elementAt(i);
		}
		return symbolSet;
	}

	/**
	 * The symbol set by its name, as saved in a map file; it is looked up among the application's sets.
	 */
	public void setSymbolSetName(String name) {
		symbolSet = null;
		symbolSetName = name;
	}

	public void setSymbolID(int symbolID) { this.symbolID = symbolID; }
	public int getSymbolID() { return symbolID; }

	/**
	 * A symbol of its own (such as an image symbol) instead of one from the symbol set.
	 */
	public void setSymbol(Symbol symbol) { this.symbol = symbol; }

	public Symbol getSymbol() {
		if (symbol != null)
			return symbol;
		SymbolSet set = getSymbolSet();
		if (set == null || symbolID < 0 || symbolID >= set.getNumSymbols())
			return null;
		return set.getSymbol(symbolID);
	}

	/** Symbol height in map units, used when symbols scale with the map. */
	public void setSymbolSize(float symbolSize) { this.symbolSize = symbolSize; }
	public float getSymbolSize() { return symbolSize; }
	public void setScaleSymbol(boolean scaleSymbol) { this.scaleSymbol = scaleSymbol; }
	public boolean getScaleSymbol() { return scaleSymbol; }

	/** The mapper that picks this style within its theme. */
	public void setStyleMapper(StyleMapper styleMapper) { this.styleMapper = styleMapper; }
	public StyleMapper getStyleMapper() { return styleMapper; }
	public void setTheme(Theme theme) { this.theme = theme; }
	public Theme getTheme() { return theme; }

	/**
	 * The style to draw the feature with; a plain style is its own.
	 */
	public FeatureStyle getThemeStyle(Feature f) {
		return this;
	}

	/** Set while an edit of the style is being shown, so features re-measure themselves. */
	public void setChanged(boolean changed) { this.changed = changed; }
	public boolean isChanged() { return changed; }

	public void write(MapWriter out) {
		out.startObject("style");
		writeAttributes(out);
		out.endObject();
	}

	public void writeAttributes(MapWriter out) {
		out.writeAttribute("code", code == null ? null : code.toString());
		out.writeAttribute("description", description);
		out.writeAttribute("visible", visible);
		out.writeAttribute("printable", printable);
		out.writeAttribute("minScale", minScale);
		out.writeAttribute("maxScale", maxScale);
		writePaint(out, "strokePaint", strokeColor);
		writePaint(out, "fillPaint", fillColor);
		writePaint(out, "textPaint", textColor);
		writePaint(out, "symbolPaint", symbolPaint);
		out.writeAttribute("lineWidth", lineWidth);
		out.writeAttribute("lineCap", lineCap);
		out.writeAttribute("lineJoin", lineJoin);
		out.writeAttribute("dash", dash);
		out.writeAttribute("scaleLineWidth", scaleLineWidth);
		out.writeAttribute("font", font);
		out.writeAttribute("textSize", textSize);
		out.writeAttribute("textAnchor", textAnchor);
		out.writeAttribute("scaleText", scaleText);
		out.writeAttribute("symbolSetName", symbolSetName);
		out.writeAttribute("symbolID", symbolID);
		if (symbol instanceof MapWritable)
			out.writeAttribute("symbol", symbol);
		out.writeAttribute("symbolSize", symbolSize);
		out.writeAttribute("scaleSymbol", scaleSymbol);
		out.writeAttribute("styleMapper", styleMapper);
	}

	/**
	 * Colours and paints that write themselves are saved; a missing paint is saved as the bare word
	 * none, which the reader takes as null.
	 */
	private void writePaint(MapWriter out, String name, Paint paint) {
		if (paint == null)
			out.writeWord(name, "none");
		else if (paint instanceof Color || paint instanceof MapWritable)
			out.writeAttribute(name, paint);
	}

	public String toString() {
		return getDescription();
	}
}
