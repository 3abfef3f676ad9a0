/*
 * Turns Java2D drawing calls into a one-page PostScript document, written to a PrintWriter as each
 * call is made, with nothing buffered. The constructor writes the header, a prolog of short
 * procedure names that every later call prints, the page setup, and a flip that puts the origin at
 * the top-left with y growing downward as in Java. Graphics state lives in the PostScript
 * interpreter, and fields such as color, font, stroke and transform hold a copy for the getters.
 * create clones the object onto the same writer inside gsave. dispose ends a clone with grestore
 * and the root with showpage. Operations with no PostScript output throw through error.
 */
package com.jhlabs.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.awt.print.PageFormat;
import java.io.PrintWriter;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * Graphics subclass for generating PostScript.
 *
 */
public class PostScriptGraphics
        extends Graphics2D
        implements Cloneable {

    /**
     * Paper size and orientation matrix, read by the constructor to write the page size and the
     * initial page matrix.
     */
    private PageFormat pageFormat;
    /**
     * Last colour given to setColor, directly or through setPaint with a Color; null until the
     * first such call.
     */
    private Color color;
    private Font font;
    private Stroke stroke;
    private Paint paint;
    /**
     * Java-side product of everything concatenated since the page default, returned by
     * getTransform; null stands for the page default itself.
     */
    private AffineTransform transform;
    /**
     * Last BasicStroke actually written; setStroke compares against it with equals so an equal
     * stroke is not written twice.
     */
    private BasicStroke currentStroke = null;

    /**
     * Every method writes here, and clones from create share it, so parent and child output
     * interleaves in call order.
     */
    private PrintWriter out;
    /**
     * True only for graphics made by create; dispose uses it to choose between grestore and
     * showpage.
     */
    protected boolean subGraphics = false;
    /**
     * Screen graphics used for the initial font, font metrics and the font render context.
     */
    private Graphics2D base;
    /**
     * Formats every coordinate written through N; see the constructor for its pattern.
     */
    private DecimalFormat df;

    /**
     * Maps a nibble 0 to 15 to its hex character for the image data read by readhexstring.
     */
    protected static final char[] hexDigit = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Create a PostScriptGraphics class representing a single page.
     */
    public PostScriptGraphics(Graphics2D base, PrintWriter out, PageFormat pageFormat) {
        // One copy, so no /NumCopies entry is written.
        this(base, out, pageFormat, 1);
    }

    /**
     * Create a PostScriptGraphics class representing a single page.
     */
    public PostScriptGraphics(Graphics2D base, PrintWriter out, PageFormat pageFormat, int numberCopies) {
        this.base = base;
        this.out = out;
        this.pageFormat = pageFormat;
        // The Java font starts as the base font, but no font command is written for it; the page
        // itself starts in Times-Roman at 10 points.
        font = base.getFont();

        // Up to three decimals with no trailing zeros: 1.23456 becomes "1.235" and 2.0 becomes
        // "2". PostScript needs a point as the decimal separator, whatever the default locale.
        df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.ROOT));
        //print dictionary information
        out.println("%!PS-Adobe-2.0");
        out.println("%%Creator: jJMV");
        out.println("%%Pages: 1");
        out.println("%%EndComments");

        // /b is defined first because every later definition uses it to bind and define; the short
        // names keep each drawing call to one line.
        out.println("/b { bind def } def");
        out.println("/m { moveto } b");
        out.println("/l { lineto } b");
        out.println("/c { curveto } b");
        out.println("/d { stroke } b");
        out.println("/f { fill } b");
        // clip keeps the current path, so it is dropped here and not drawn by the next stroke or fill.
        out.println("/C { clip newpath } b");
        // The page is flipped, so glyphs would come out mirrored; scaling y by -1 around show
        // draws them upright, and gsave/grestore restore the flip afterwards.
        out.println("/s { gsave 1 -1 scale show grestore } b");
        out.println("/T { translate } b");
        out.println("/S { scale } b");
        out.println("/R { rotate } b");
        out.println("/z { setrgbcolor } b");
        // Takes x y w h: h and w are popped into names and x y stay on the stack for moveto, then
        // relative lines trace the box, so "10 20 30 40 r" outlines corners (10,20), (40,20),
        // (40,60), (10,60).
        out.println("/r { /h exch def /w exch def newpath moveto w 0 rlineto 0 h rlineto w neg 0 rlineto closepath } b");
        // Takes x y w h start extent and builds the arc of the ellipse in that box: the unit circle
        // is scaled onto the box, with y flipped back so angles run counterclockwise on the page as
        // in Java, and the matrix is restored so a later stroke is not scaled.
        out.println("/a { /e exch def /t exch def /h exch def /w exch def /y exch def /x exch def matrix currentmatrix x w 2 div add y h 2 div add T w 2 div h 2 div neg S newpath 0 0 1 t t e add e 0 lt { arcn } { arc } ifelse setmatrix } b");
        // A pie: the arc closed through the centre of its box.
        out.println("/p { a x w 2 div add y h 2 div add l closepath } b");
        // Takes x y w h and builds the ellipse in that box.
        out.println("/o { 0 360 a closepath } b");
        // Expects width, cap and join with join on top, the order setStroke prints them in.
        out.println("/ss { setlinejoin setlinecap setlinewidth } b");
        out.println("/D { setdash } b");
        // Expects a size and then a font name.
        out.println("/F { findfont scalefont setfont } b");

        out.println("%%EndProlog");
        out.println("");

        out.println("%%BeginSetup");
        out.println("%%BeginFeature:*PageSize");
        double w = pageFormat.getPaper().getWidth();
        double h = pageFormat.getPaper().getHeight();
        // Paper size in points, as PageFormat gives it, e.g. "595.276 841.89" for an A4 sheet.
        out.println("  <</PageSize [" + N(w) + " " + N(h) + "]");
        out.println("    /Policies <</PageSize 5>>");
        out.println("    /ImagingBBox null");
        // A copy count of one or less writes no entry and leaves the device default.
        if (numberCopies > 1)
            out.println("    /NumCopies " + numberCopies);
        out.println("  >>setpagedevice");
        out.println("%%EndFeature");
        out.println("%%EndSetup");
        out.println("");

        out.println("%%Page: 0 1");
        // Translating by the paper height and scaling y by -1 puts (0,0) at the top-left corner
        // with y increasing downward, which every coordinate written later relies on.
        out.println("0 " + N(pageFormat.getPaper().getHeight()) + " T 1 -1 S");
        double[] m = pageFormat.getMatrix();
        // PageFormat.getMatrix gives its six values in the [a b c d tx ty] order that concat
        // expects, adding the page orientation on top of the flip.
        out.println("[" + N(m[0]) + " " + N(m[1]) + " " + N(m[2]) + " " + N(m[3]) + " " + N(m[4]) + " " + N(m[5]) + "] concat");
        // Saves the page-level matrix so that setTransform can return to it before applying its
        // argument.
        out.println("/Default-Matrix matrix currentmatrix def");
        out.println("/Times-Roman findfont 10 scalefont setfont");
    }

    /**
     * Maps a 0..255 colour component to the 0..1 range of setrgbcolor: 128 gives 0.50196, printed
     * "0.502", and 255 prints "1".
     */
    private String scale255(int n) {
        return N(n / 255f);
    }

    // GRAPHICS OVERRIDE

    @Override
    public Graphics create() {
        // The copy writes to the same stream, so its state changes are bracketed by gsave here and
        // the grestore its dispose writes.
        PostScriptGraphics g = (PostScriptGraphics) clone();
        g.subGraphics = true;
        // The parent writes the gsave when the child is created, so the child must be disposed
        // before the parent draws again for the grestore to match.
        out.println("gsave");
        return g;
    }

    @Override
    public Graphics create(int x, int y, int w, int h) {
        PostScriptGraphics g = (PostScriptGraphics) clone();
        g.subGraphics = true;
        out.println("gsave");
        // Translating first makes the clip rectangle at (0,0) land at (x,y): create(10,20,100,50)
        // clips to x 10..110 and y 20..70 of the parent's space.
        g.translate(x, y);
        g.clip(new Rectangle(0, 0, w, h));
        return g;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color c) {
        color = c;

        // Only red, green and blue are written, so alpha has no effect on the output.
        out.println(scale255(c.getRed()) + " " + scale255(c.getGreen()) + " " + scale255(c.getBlue()) + " z");
    }

    @Override
    public void setPaintMode() {
    }

    @Override
    public void setXORMode(Color c1) {
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public void setFont(Font f) {
        // Fonts are compared by reference, so an equal but different Font object still prints a
        // line.
        if (f != font)
            out.println("%/" + f.getSize() + " " + f.getFamily() + " F");
        font = f;
    }

    @Override
    public FontMetrics getFontMetrics(Font f) {
        // Metrics come from the base graphics.
        return base.getFontMetrics(f);
    }

    @Override
    public void dispose() {
        // A child from create closes its own gsave; any other instance ends the page.
        if (subGraphics) {
            out.println("grestore");
        } else {
            out.println("showpage");
        }
    }

    @Override
    public Rectangle getClipRect() {
        return null;
    }

    @Override
    public Rectangle getClipBounds() {
        return null;
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
    }

    @Override
    public Shape getClip() {
        return null;
    }

    @Override
    public void setClip(Shape clip) {
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        // Width and height of 0 tell doImage to draw at the image's own pixel size.
        doImage(img, x, y, 0, 0, observer, null);
        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        doImage(img, x, y, width, height, observer, null);
        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        // The background-colour and sub-rectangle forms throw, so only the two forms above produce
        // output.
        error();
        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        error();
        return true;
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        error();
        return true;
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        error();
        return true;
    }

    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        error();
        return false;
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        error();
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform, ImageObserver obs) {
        error();
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        error();
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform, Hashtable h1, Hashtable h2) {
        error();
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        error();
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        error();
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // Integer coordinates are printed as they are; the path runs from the second end to the
        // first, which strokes the same line.
        out.println(x2 + " " + y2 + " m " + x1 + " " + y1 + " l d");
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        out.println(N(x) + " " + N(y) + " " + N(width) + " " + N(height) + " r d");
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        out.println(N(x) + " " + N(y) + " " + N(width) + " " + N(height) + " r f");
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        // Fills with the current colour, giving the same output as fillRect; no background colour
        // is kept.
        out.println(N(x) + " " + N(y) + " " + N(width) + " " + N(height) + " r f");
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        error();
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        error();
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        shapePath(xPoints, yPoints, nPoints, false);
        // shapePath prints one "m" or "l" line per point, and this stroke follows them.
        out.println(" d");
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        shapePath(xPoints, yPoints, nPoints, true);
        out.println(" d");
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        // PostScript fill closes an open subpath itself, so the filled area is the whole polygon
        // even without the extra closing point.
        shapePath(xPoints, yPoints, nPoints, false);
        out.println(" f");
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        // o builds the ellipse inscribed in the box: drawOval(0,0,40,20) gives one 40 wide and 20
        // high, centred at (20,10).
        out.println(N(x) + " " + N(y) + " " + N(width) + " " + N(height) + " o d");
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        out.println(N(x) + " " + N(y) + " " + N(width) + " " + N(height) + " o f");
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Java angles in degrees pass straight through: drawArc(0,0,100,50,0,90) prints "0 0 100
        // 50 0 90 a d", a quarter arc from the right-hand point to the top.
        out.println(N(x) + " " + N(y) + " " + N(width) + " " + N(height) + " " + startAngle + " " + arcAngle + " a d");
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // p adds a line to the box centre and closes, so the fill is a wedge.
        out.println(N(x) + " " + N(y) + " " + N(width) + " " + N(height) + " " + startAngle + " " + arcAngle + " p f");
    }

    @Override
    public void drawString(String str, int x, int y) {
        // The moveto sets the baseline origin: drawString("a(b)", 5, 10) prints "5 10 m (a\(b\))
        // s".
        out.println(N(x) + " " + N(y) + " m " + psString(str) + " s");
    }

    @Override
    public void drawChars(char[] data, int offset, int length, int x, int y) {
        error();
    }

    // JAVA2D OVERRIDE

    @Override
    public void drawBytes(byte[] data, int offset, int length, int x, int y) {
        error();
    }

    @Override
    public void drawString(String str, float x, float y) {
        out.println(N(x) + " " + N(y) + " m " + psString(str) + " s");
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        error();
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        // Passes on to the float form, which throws.
        drawString(iterator, (float) x, (float) y);
    }

    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        error();
    }

    @Override
    public void draw(Shape s) {
        // Writes the shape's path followed by a stroke; fill and clip below differ only in the
        // final operator.
        shapePath(s);
        out.println(" d");
    }

    @Override
    public void fill(Shape s) {
        shapePath(s);
        out.println(" f");
    }

    @Override
    public void clip(Shape s) {
        shapePath(s);
        // The clip lasts until the enclosing grestore, so a clip set in a child from create ends
        // with that child's dispose.
        out.println(" C");
    }

    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        return false;
    }

    public boolean hitString(Rectangle rect, AttributedString s, float x, float y) {
        return false;
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        return null;
    }


    @Override
    public void setComposite(Composite comp) {
    }


    @Override
    public void setPaint(Paint p) {
        // Only Color paints reach the output; any other Paint leaves the colour unchanged.
        if (p instanceof Color) {
            setColor((Color) p);
        }
    }


    @Override
    public void setStroke(Stroke s) {
        // Passing the same object again writes nothing; other non-BasicStroke strokes are stored
        // but write nothing either.
        if (s != stroke)
            if (s instanceof BasicStroke) {
                BasicStroke bs = (BasicStroke) s;
                if (currentStroke == null || !bs.equals(currentStroke)) {
                    // BasicStroke's cap and join constants 0, 1 and 2 match PostScript's linecap
                    // and linejoin codes: new BasicStroke(2) prints "2.0 2 0 ss [] 0 D".
                    out.print(bs.getLineWidth() + " " + bs.getEndCap() + " " + bs.getLineJoin() + " ss ");
                    float[] d = bs.getDashArray();
                    if (d != null) {
                        out.print("[");
                        for (int i = 0; i < d.length; i++)
                            out.print(" " + d[i]);
                        // A dash array of 5 and 3 prints "[ 5.0 3.0] 0 D", always with phase 0.
                        out.println("] 0 D");
                    } else {
                        // The empty array sets a solid line, so a solid stroke after a dashed one
                        // is not drawn dashed.
                        out.println("[] 0 D");
                    }
                    currentStroke = bs;
                }
            }
        stroke = s;
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key s) {
        error();
        return null;
    }

    @Override
    public RenderingHints getRenderingHints() {
        error();
        return null;
    }

    @Override
    public void setRenderingHints(Map<?, ?> s) {
    }


    @Override
    public void addRenderingHints(Map<?, ?> s) {
        error();
    }


    @Override
    public void setRenderingHint(RenderingHints.Key s1, Object s2) {
    }

    /**
     * Keeps the matrix that getTransform gives, relative to the page default, in step with the
     * matrix the page is drawn in, so that setTransform can return to it.
     */
    private void track(AffineTransform t) {
        // Copies rather than changes the matrix in place, because a clone from create shares the
        // same object and the parent's tracked matrix must stay as it was.
        AffineTransform m = transform == null ? new AffineTransform() : new AffineTransform(transform);
        // concatenate applies t before the existing matrix, as PostScript concat does:
        // translate(10,20) then scale(2,2) maps (1,1) to (12,22).
        m.concatenate(t);
        transform = m;
    }

    @Override
    public void transform(AffineTransform t) {
        track(t);
        // The [m00 m10 m01 m11 m02 m12] element order is PostScript's matrix layout.
        out.println("[" + N(t.getScaleX()) + " " + N(t.getShearY()) + " " + N(t.getShearX()) + " " + N(t.getScaleY()) + " " + N(t.getTranslateX()) + " " + N(t.getTranslateY()) + "] concat");
    }

    @Override
    public void setTransform(AffineTransform t) {
        // Stored as passed, not copied.
        transform = t;
        // Resetting to the page default first makes t replace the current matrix instead of adding
        // to it; null leaves just the page default.
        out.println("Default-Matrix setmatrix");
        if (transform != null)
            out.println("[" + N(t.getScaleX()) + " " + N(t.getShearY()) + " " + N(t.getShearX()) + " " + N(t.getScaleY()) + " " + N(t.getTranslateX()) + " " + N(t.getTranslateY()) + "] concat");
    }

    @Override
    public AffineTransform getTransform() {
        return transform;
    }


    @Override
    public FontRenderContext getFontRenderContext() {
        return base.getFontRenderContext();
    }

    @Override
    public Paint getPaint() {
        return paint;
    }


    @Override
    public Composite getComposite() {
        return null;
    }


    @Override
    public void setBackground(Color color) {
    }


    @Override
    public Color getBackground() {
        return null;
    }


    @Override
    public Stroke getStroke() {
        return stroke;
    }


    /**
     * @param angle rotation en radians
     */
    @Override
    public void rotate(double angle) {
        track(AffineTransform.getRotateInstance(angle));
        // Java angles are in radians and PostScript rotate takes degrees, so pi/2 prints "90".
        out.println(N(Math.toDegrees(angle)) + " R");
    }


    /**
     * @param theta rotation en radians
     * @param x     center
     * @param y     center
     */
    @Override
    public void rotate(double theta, double x, double y) {
        // The three steps give T(x,y)·R·T(-x,-y), the same order as the printed operators, so the
        // point (x,y) stays fixed.
        track(AffineTransform.getTranslateInstance(x, y));
        track(AffineTransform.getRotateInstance(theta));
        track(AffineTransform.getTranslateInstance(-x, -y));
        out.println(N(x) + " " + N(y) + " T " + N(Math.toDegrees(theta)) + " R " + N(-x) + " " + N(-y) + " T");
    }


    @Override
    public void scale(double sx, double sy) {
        track(AffineTransform.getScaleInstance(sx, sy));
        out.println(N(sx) + " " + N(sy) + " S");
    }


    @Override
    public void shear(double shx, double shy) {
        error();
    }

    @Override
    public void translate(double tx, double ty) {
        track(AffineTransform.getTranslateInstance(tx, ty));
        out.println(N(tx) + " " + N(ty) + " T");
    }

    @Override
    public void translate(int tx, int ty) {
        track(AffineTransform.getTranslateInstance(tx, ty));
        // Same output as the double form, for integer offsets.
        out.println(N(tx) + " " + N(ty) + " T");
    }

    public void doImage(Image img, int x, int y, int width, int height, ImageObserver observer, Color bgcolor) {
        // With forceRGB false the pixels keep their native format, a byte[] for some images and an
        // int[] of default RGB for the rest, which picks the branch below.
        PixelGrabber pg = new PixelGrabber(img, 0, 0, img.getWidth(observer), img.getHeight(observer), false);
        try {
            pg.grabPixels();
        }
        catch (InterruptedException e) {
            // nothing...
        }
        int w = pg.getWidth();
        int h = pg.getHeight();
        // If either size is 0, both are replaced by the image's pixel size.
        if ((height == 0) || (width == 0)) {
            // no size given: use the image's own size
            height = pg.getHeight();
            width = pg.getWidth();
        }
        // Eight pixels per byte and two hex characters per byte, rounded up: a 10-pixel row needs
        // 2 bytes, so 4 characters.
        int charsPerRow = 2 * ((w + 7) / 8);
        int offset = 0;
        char[] sb = new char[charsPerRow + 1];
        out.println("gsave");
        // The image fills a unit square, and the scale stretches it to width by height at (x,y)
        // whatever its pixel count.
        out.println(N(x) + " " + N(y) + " T " + N(width) + " " + N(height) + " S");
        if (pg.getPixels() instanceof byte[]) {
            byte[] pixels = (byte[]) pg.getPixels();
            ColorModel colorModel = pg.getColorModel();
            if (colorModel instanceof IndexColorModel) {
                IndexColorModel indexColorModel = (IndexColorModel) colorModel;
                // The mask paints in the colour at index 1; going through setColor also updates
                // the color field.
                setColor(new Color(indexColorModel.getRGB(1)));
            } else {
                // Byte images without an index colour model paint in black.
                out.println("0 setgray");
            }
            // The buffer holds one row, so readhexstring refills it once per row.
            out.println("/pixels " + (charsPerRow / 2) + " string def");
            // With polarity true, imagemask paints where a bit is 1.
            out.print(w + " " + h + " true " + "");
            out.print("[" + w + " 0 0 " + h + " 0 0]");
            out.println("{currentfile pixels readhexstring pop} imagemask");
            int bits = 0;
            int b = 0;
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    int n = pixels[i * w + j];
                    // Only the low bit of each pixel value is kept, and the first pixel of each
                    // byte goes into its high bit (j = 0 gives bit 7).
                    b |= (n & 1) << (7 - (j % 8));
                    bits++;
                    if (bits == 8) {
                        sb[offset++] = hexDigit[(b & 0xf0) >> 4];
                        sb[offset++] = hexDigit[(b & 0xf)];
                        b = 0;
                        bits = 0;
                    }
                }
                // imagemask starts each row on a byte boundary, so a 10-pixel row leaves 2 bits
                // that are written out padded with zeros.
                if (bits != 0) {
                    // needs padding
                    sb[offset++] = hexDigit[(b & 0xf0) >> 4];
                    sb[offset++] = hexDigit[(b & 0xf)];
                    b = 0;
                    bits = 0;
                }
                String s = String.copyValueOf(sb, 0, offset);
                out.println(s);
                offset = 0;
            }
        } else {
            // Default RGB pixels are packed as 0xAARRGGBB.
            int[] pixels = (int[]) pg.getPixels();
            // Three bytes per pixel, six hex characters, so each row is one line.
            charsPerRow = 6 * w;
            sb = new char[charsPerRow];
            out.println("/pixels " + (charsPerRow / 2) + " string def");
            out.print(w + " " + h + " 8");
            out.print("[" + w + " 0 0 " + h + " 0 0]");
            // Eight bits per component, one data source (false) and three components.
            out.println("{currentfile pixels readhexstring pop} false 3 colorimage");
            for (int i = 0; i < h; i++) {
                offset = 0;
                for (int j = 0; j < w; j++) {
                    int n = pixels[i * w + j];
                    // The alpha byte is skipped and six nibbles run from red to blue: 0xFF336699
                    // gives "336699".
                    sb[offset++] = hexDigit[(n & 0xf00000) >> 20];
                    sb[offset++] = hexDigit[(n & 0xf0000) >> 16];
                    sb[offset++] = hexDigit[(n & 0xf000) >> 12];
                    sb[offset++] = hexDigit[(n & 0xf00) >> 8];
                    sb[offset++] = hexDigit[(n & 0xf0) >> 4];
                    sb[offset++] = hexDigit[(n & 0xf)];
                    // The row buffer fills only at the last pixel of a row, so each row is written
                    // as one line.
                    if (offset >= charsPerRow) {
                        String s = String.copyValueOf(sb, 0, offset);
                        out.println(s);
                        offset = 0;
                    }
                }
                if (offset != 0) {
                    String s = String.copyValueOf(sb, 0, offset);
                    out.println(s);
                }
            }
        }
        out.println("grestore");
    }

    private void error() {
        // Unchecked, so callers need not declare it, and it reaches whoever called the unsupported
        // method.
        throw new RuntimeException("Unsupported graphics operation");
    }

    private String psString(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = s.length(); i < length; i++) {
            char c = s.charAt(i);
            // Parentheses and backslashes are escaped so the literal stays balanced inside the
            // PostScript string.
            if (c == '(' || c == ')' || c == '\\')
                sb.append('\\');
            sb.append(c);
        }
        return "(" + sb + ")";
    }

    private String N(float n) {
        // Values closer to zero than 0.00001 print as "0", so a tiny negative such as -1e-7 does
        // not print with a minus sign.
        if (Math.abs(n) < 0.00001)
            return "0";
        return df.format(n);
    }

    private String N(double n) {
        if (Math.abs(n) < 0.00001)
            return "0";
        return df.format(n);
    }

    /**
     * Shape->PostScript path.
     *
     * @param shape Shape
     */
    public void shapePath(Shape shape) {
        // A null transform gives the shape's own coordinates, and the page's current matrix
        // applies the rest.
        PathIterator e = shape.getPathIterator(null);
        float[] points = new float[6];
        while (!e.isDone()) {
            int type = e.currentSegment(points);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    out.println(N(points[0]) + " " + N(points[1]) + " m");
                    break;
                case PathIterator.SEG_LINETO:
                    out.println(N(points[0]) + " " + N(points[1]) + " l");
                    break;
                case PathIterator.SEG_QUADTO:
                    // PostScript has only cubic curves, so the quadratic's one control point is
                    // used for both cubic control points.
                    out.println(
                            N(points[0]) + " " + N(points[1]) + " " +
                                    N(points[0]) + " " + N(points[1]) + " " +
                                    N(points[2]) + " " + N(points[3]) + " c");
                    break;
                case PathIterator.SEG_CUBICTO:
                    out.println(
                            N(points[0]) + " " + N(points[1]) + " " +
                                    N(points[2]) + " " + N(points[3]) + " " +
                                    N(points[4]) + " " + N(points[5]) + " c");
                    break;
                case PathIterator.SEG_CLOSE:
                    out.println("closepath");
                    break;
            }
            e.next();
        }
    }

    /**
     * Shape->PostScript path.
     *
     * @param xPoints int[]
     * @param yPoints int[]
     * @param nPoints int
     * @param close   whether to close the polygon
     */
    public void shapePath(int[] xPoints, int[] yPoints, int nPoints, boolean close) {
        for (int i = 0; i < nPoints; i++)
            out.println(xPoints[i] + " " + yPoints[i] + (i == 0 ? " m" : " l"));
        // Closing repeats the first point as a lineto: the triangle (0,0), (10,0), (0,10) prints
        // "0 0 m", "10 0 l", "0 10 l" and then "0 0 l".
        if (close && nPoints > 0)
            out.println(xPoints[0] + " " + yPoints[0] + " l");
    }

    public Object clone() {
        try {
            // Object.clone makes a shallow copy, so the writer, base graphics, formatter and field
            // objects are shared with the copy.
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

}
