/*
 * Checks every registered layer effect by painting a small test map through a map view and reading
 * back pixels, then checks that effect settings survive both saving and reopening and a customizer
 * round trip. start() registers the effects through a generated config if the application has
 * none. effect() hands each test a clone of the registered prototype. paint() builds a one-layer
 * document holding a 40-unit square and renders it at one map unit per pixel, so the asserted
 * pixel positions follow directly from the square's corners. EFFECTS and IDS are read by index and
 * fix the order the save test expects.
 */
package com.jhlabs.map.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.app.Validatable;
import com.jhlabs.image.SplineColormap;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.Layer;
import com.jhlabs.map.LayerEffect;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapDocument;
import com.jhlabs.map.MapView;
import com.jhlabs.map.MapWriter;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.TestApplication;
import com.jhlabs.map.Units;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.beans.Customizer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each layer effect, added from the registered layer-effect plugins and painted through the map
 * view in high-quality mode, changes the layer's pixels as its name says; the settings of all of
 * them survive save and open. Needs a display (e.g. Xvfb).
 */
class LayerEffectsTest {

    /**
     * Parallel to IDS: index i pairs a class with its plugin id in start(). The save-and-open test
     * relies on this order when it checks the classes it reads back, so both arrays must keep the
     * same length and order.
     */
    static final Class[] EFFECTS = { BlurEffect.class, BrightnessEffect.class, ColorizeEffect.class,
        CutoutEffect.class, GrayToAlphaEffect.class, GrayscaleEffect.class, InvertEffect.class,
        LightingEffect.class, ReliefShadingEffect.class, ShadowEffect.class, SharpenEffect.class,
        TintEffect.class, ToneAdjustEffect.class };
    /**
     * Plugin ids written into the generated config; IDS[i] belongs to EFFECTS[i].
     */
    static final String[] IDS = { "blur-effect", "brightness-effect", "colorize-effect", "cutout-effect",
        "gray-to-alpha-effect", "grayscale-effect", "invert-effect", "lighting-effect", "relief-effect",
        "shadow-effect", "sharpen-effect", "tint-effect", "tone-effect" };

    /**
     * Shared by all tests and set once in start() before any test runs.
     */
    static MapApplication app;

    /** Starts the program and registers the effects through its config handler unless its config already does. */
    @BeforeAll
    static void start() throws Exception {
        app = TestApplication.get();
        // If any layer effect is already registered, nothing is added, so effect() then depends on
        // that existing config listing every class in EFFECTS.
        if (app.getLayerEffects().isEmpty()) {
            StringBuilder xml = new StringBuilder("<config>");
            // Builds one element per effect inside a single config root, for example a
            // layer-effect element with id blur-effect and bean set to the full BlurEffect class
            // name.
            for (int i = 0; i < IDS.length; i++)
                xml.append("<layer-effect id=\"").append(IDS[i]).append("\" bean=\"").append(EFFECTS[i].getName()).append("\"/>");
            // The document is passed as UTF-8 bytes through the same loader that reads config
            // files.
            app.loadConfigFile(new ByteArrayInputStream(xml.append("</config>").toString().getBytes("UTF-8")));
        }
    }

    /** A copy of the registered prototype, as the Effects tab adds it. */
    static <T extends LayerEffect> T effect(Class<T> c) {
        // Matches the exact class, so a subclass of c is not taken for c. Returning a clone keeps
        // one test's setter calls from changing the registered prototype that other tests copy.
        for (Object o : app.getLayerEffects())
            if (o.getClass() == c)
                return c.cast(((LayerEffect)o).clone());
        throw new AssertionError(c.getName() + " is not a registered layer effect");
    }

    /**
     * Paints a 200x100 white map whose one layer holds a square filled with fill, covering pixels
     * 80..119 x 30..69, with the given effects, in high-quality mode.
     */
    static BufferedImage paint(Color fill, LayerEffect... effects) {
        MapDocument document = new MapDocument(app, Units.METRES);
        Map map = document.getMap();
        map.setBackgroundColor(Color.white);
        FeatureStyle style = new FeatureStyle();
        // No stroke is drawn, so the square's pixels come from the fill alone.
        style.setStrokePaint(null);
        style.setFillPaint(fill);
        FeatureLayer layer = new FeatureLayer("Square");
        map.addLayer(layer);
        Path path = new Path();
        // Corners at plus and minus 20 on both axes; with the zoom below, x maps to pixel x + 100
        // and the y range to pixels 30..69, giving the 80..119 by 30..69 square.
        path.moveTo(-20, -20);
        path.lineTo(20, -20);
        path.lineTo(20, 20);
        path.lineTo(-20, 20);
        path.setClosed(true);
        layer.addFeature(new PathFeature(path, style));
        // setEffects takes a Vector; with no effects arguments the layer gets an empty list.
        layer.setEffects(new Vector(Arrays.asList(effects)));

        MapView view = app.createMapView(document, null, null, null);
        view.setSize(200, 100);
        // Hidden so the scale bar cannot paint over the pixels the tests read.
        view.setShowScaleBar(false);
        view.setRenderType(1);
        // A 200x100 map rectangle in a 200x100 view gives one map unit per pixel: the square's x
        // range -20..20 lands on pixels 80..119.
        view.zoomTo(new DRectangle(-100, -50, 200, 100));
        return TestApplication.paint(view);
    }

    /**
     * getRGB returns packed ARGB; the Color(int) constructor drops alpha, so the result is always
     * opaque.
     */
    static Color at(BufferedImage image, int x, int y) {
        return new Color(image.getRGB(x, y));
    }

    /**
     * A brightness measure from 0 for black to 765 for white, used for the darker and brighter
     * comparisons.
     */
    static int sum(Color c) {
        return c.getRed() + c.getGreen() + c.getBlue();
    }

    /**
     * Pixel 121 lies two columns right of the square's last column, 119, so it is white page
     * tinted by the radius-4 blur: red stays 255 while green and blue fall below 230 by the same
     * amount.
     */
    @Test
    void blurSpreadsTheEdgeInItsOwnColour() {
        BlurEffect blur = effect(BlurEffect.class);
        blur.setBlurRadius(4);
        Color c = at(paint(Color.red, blur), 121, 50);
        assertTrue(c.getRed() == 255 && c.getGreen() < 230 && c.getGreen() == c.getBlue(), "pink outside the edge: " + c);
    }

    @Test
    void brightnessScalesTheColour() {
        BrightnessEffect brightness = effect(BrightnessEffect.class);
        brightness.setBrightness(0.5f);
        // Brightness 0.5 halves each channel: (200, 100, 40) becomes (100, 50, 20) at the square's
        // centre pixel (100, 50).
        assertEquals(new Color(100, 50, 20), at(paint(new Color(200, 100, 40), brightness), 100, 50));
    }

    @Test
    void colorizeMapsBrightnessThroughTheColormap() {
        ColorizeEffect colorize = effect(ColorizeEffect.class);
        // Both knots are opaque blue, so whatever brightness the fill has maps to pure blue.
        colorize.setColormap(new SplineColormap(new int[] { 0, 255 }, new int[] { 0xff0000ff, 0xff0000ff }));
        assertEquals(Color.blue, at(paint(new Color(200, 100, 40), colorize), 100, 50));
    }

    @Test
    void cutoutShadowsTheInsideOfTheEdge() {
        CutoutEffect cutout = effect(CutoutEffect.class);
        BufferedImage image = paint(Color.white, cutout);
        // White on white, so only the cutout's shading shows: pixel 81, one column inside the left
        // edge, must be more than 100 darker in channel sum than the centre.
        assertTrue(sum(at(image, 81, 50)) < sum(at(image, 100, 50)) - 100, "inner edge darker than the middle");
        // Moved 8 pixels right, the shadow falls inside the left edge only.
        cutout.setShadowSoftness(2);
        cutout.setXOffset(8);
        image = paint(Color.white, cutout);
        // A channel sum under 200 is far below white's 765.
        assertTrue(sum(at(image, 82, 50)) < 200, "dark inside the left edge: " + at(image, 82, 50));
        assertEquals(Color.white, at(image, 118, 50), "light inside the right edge");
    }

    @Test
    void grayToAlphaMakesLightGrayTransparent() {
        GrayToAlphaEffect grayToAlpha = effect(GrayToAlphaEffect.class);
        // The fill (180, 180, 180) lies above this cutoff of 100.
        grayToAlpha.setCutoff(100);
        // Light gray turns transparent, so the white map shows through.
        assertEquals(Color.white, at(paint(new Color(180, 180, 180), grayToAlpha), 100, 50));
    }

    @Test
    void grayscaleRemovesColour() {
        Color c = at(paint(new Color(200, 100, 40), effect(GrayscaleEffect.class)), 100, 50);
        // The fill has unequal channels, so equal ones show the colour was removed; the check for
        // more than 0 rules out an all-black result.
        assertTrue(c.getRed() == c.getGreen() && c.getGreen() == c.getBlue() && c.getRed() > 0, "gray: " + c);
    }

    @Test
    void invertFlipsTheColour() {
        // Each channel becomes 255 minus itself: (200, 100, 40) gives (55, 155, 215).
        assertEquals(new Color(55, 155, 215), at(paint(new Color(200, 100, 40), effect(InvertEffect.class)), 100, 50));
    }

    @Test
    void lightingBrightensTheEdgeFacingTheLight() {
        LightingEffect lighting = effect(LightingEffect.class);
        lighting.setLightDirection(180);
        BufferedImage image = paint(new Color(128, 128, 128), lighting);
        // With direction 180 on a mid-grey square, the left inner edge at 81 must exceed the right
        // inner edge at 118 by more than 60 in channel sum.
        assertTrue(sum(at(image, 81, 50)) > sum(at(image, 118, 50)) + 60, "left edge lit, right edge in shade");
    }

    @Test
    void reliefShadingColoursHeightsFromItsColormap() {
        ReliefShadingEffect relief = effect(ReliefShadingEffect.class);
        // 0xc0 is 192, so both knots give opaque (0, 192, 0) and the centre must read strongly
        // green.
        relief.setColormap(new SplineColormap(new int[] { 0, 255 }, new int[] { 0xff00c000, 0xff00c000 }));
        Color c = at(paint(new Color(128, 128, 128), relief), 100, 50);
        assertTrue(c.getGreen() > 100 && c.getRed() < 40 && c.getBlue() < 40, "green: " + c);
        // Each lookup table keeps its own colormap, though another is built after it.
        TopoLookupTable green = new TopoLookupTable(relief.getColormap());
        new TopoLookupTable(new SplineColormap(new int[] { 0, 255 }, new int[] { 0xffff0000, 0xffff0000 }));
        // lookupPixel gets an RGBA array and no output array; the expected [0, 192, 0, 255] is the
        // first table's green, not the red of the table built second.
        assertEquals("[0, 192, 0, 255]", Arrays.toString(green.lookupPixel(new int[] { 128, 128, 128, 255 }, null)));
    }

    @Test
    void shadowDarkensThePageAtTheOffset() {
        ShadowEffect shadow = effect(ShadowEffect.class);
        shadow.setShadowSoftness(2);
        shadow.setXOffset(8);
        shadow.setYOffset(8);
        BufferedImage image = paint(Color.white, shadow);
        // Offset by 8 and 8, the shadow square covers 88..127 by 38..77; pixel (124, 74) is inside
        // it but outside the painted square, so only the shadow can darken it.
        assertTrue(sum(at(image, 124, 74)) < 200, "dark below right: " + at(image, 124, 74));
    }

    @Test
    void sharpenRaisesContrastAtTheEdge() {
        BufferedImage image = paint(new Color(100, 100, 100), effect(SharpenEffect.class));
        // Pixel 80 is the square's first column, beside the white page; the flat grey middle is
        // the reference.
        assertTrue(sum(at(image, 80, 50)) > sum(at(image, 100, 50)) + 60, "edge brighter than the flat middle");
    }

    @Test
    void tintGivesTheTintColour() {
        TintEffect tint = effect(TintEffect.class);
        tint.setTintColor(new Color(40, 60, 200));
        tint.setAmount(1);
        Color c = at(paint(new Color(150, 150, 150), tint), 100, 50);
        // Amount 1 applies the full tint; on a neutral grey fill, blue exceeding red by more than
        // 80 shows that the tint colour took over.
        assertTrue(c.getBlue() > c.getRed() + 80, "bluish: " + c);
    }

    @Test
    void toneAdjustMapsMidTonesToTheMidColour() {
        ToneAdjustEffect tone = effect(ToneAdjustEffect.class);
        tone.setMidColor(new Color(200, 30, 30));
        // Grey 128 is a mid tone, and the test expects exactly the mid colour back, unmixed with
        // any other colour.
        assertEquals(new Color(200, 30, 30), at(paint(new Color(128, 128, 128), tone), 100, 50));
    }

    /**
     * Serialises the map with MapWriter into memory and returns the text, so two saves can be
     * compared as strings.
     */
    static String save(Map map) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new MapWriter().exportData(TestApplication.params(map, null, bytes));
        return bytes.toString("UTF-8");
    }

    /** Opening each effect's customizer from the Effects tab and pressing OK keeps the settings it shows. */
    @Test
    void customizersApplyTheSettingsTheyShow() throws Exception {
        Map map = new Map();
        FeatureLayer layer = new FeatureLayer("Effects");
        map.addLayer(layer);
        // One fresh copy of every effect, in EFFECTS order, all with default settings.
        Vector effects = new Vector();
        for (int i = 0; i < EFFECTS.length; i++)
            effects.add(effect(EFFECTS[i]));
        layer.setEffects(effects);
        // The text saved before any customizer runs is the reference for the final comparison.
        String before = save(map);
        for (Object o : effects) {
            Component customizer = ((LayerEffect)o).getCustomizer();
            // Effects without a customizer are skipped. Every other one is bound to its effect and
            // applied without any editing, which must leave the saved text identical. The casts
            // require each customizer to implement both Customizer and Validatable.
            if (customizer != null) {
                ((Customizer)customizer).setObject(o);
                ((Validatable)customizer).applyChanges();
            }
        }
        assertEquals(before, save(map));
    }

    /**
     * Each effect that has settings gets non-default values, so a lost field would show.
     * Grayscale, invert and sharpen are added with defaults, and only their classes are checked.
     */
    @Test
    void settingsOfAllEffectsSurviveSaveAndOpen() throws Exception {
        BlurEffect blur = effect(BlurEffect.class);
        blur.setBlurRadius(7);
        BrightnessEffect brightness = effect(BrightnessEffect.class);
        brightness.setBrightness(1.25f);
        ColorizeEffect colorize = effect(ColorizeEffect.class);
        colorize.setColormap(new SplineColormap(new int[] { 0, 90, 255 }, new int[] { 0xff102030, 0x80ff0000, 0xffffffff }));
        CutoutEffect cutout = effect(CutoutEffect.class);
        cutout.setShadowSoftness(5);
        cutout.setShadowOpacity(204);
        cutout.setXOffset(-3);
        cutout.setYOffset(4);
        cutout.setGlow(1.5f);
        cutout.setShadowColor(new Color(10, 20, 30));
        GrayToAlphaEffect grayToAlpha = effect(GrayToAlphaEffect.class);
        grayToAlpha.setCutoff(200);
        LightingEffect lighting = effect(LightingEffect.class);
        lighting.setLightDirection(90);
        lighting.setBevelRadius(6);
        lighting.setBevelHeight(-20);
        lighting.setLitSurfaceType(2);
        lighting.setLightColor(new Color(255, 240, 200));
        lighting.setAmbient(0.35);
        ReliefShadingEffect relief = effect(ReliefShadingEffect.class);
        relief.setBevelHeight(30);
        relief.setLightDirection(45);
        relief.setColormap(new SplineColormap(new int[] { 0, 255 }, new int[] { 0xff000000, 0xff00ff00 }));
        ShadowEffect shadow = effect(ShadowEffect.class);
        shadow.setShadowSoftness(3);
        shadow.setShadowOpacity(102);
        shadow.setXOffset(6);
        shadow.setYOffset(-7);
        shadow.setGlow(0.5f);
        shadow.setShadowColor(new Color(0, 0, 128));
        TintEffect tint = effect(TintEffect.class);
        tint.setAmount(0.75f);
        tint.setTintColor(new Color(40, 60, 200));
        ToneAdjustEffect tone = effect(ToneAdjustEffect.class);
        tone.setAmount(0.5f);
        tone.setShadowColor(new Color(0, 0, 64));
        tone.setMidColor(new Color(200, 30, 30));
        tone.setHighlightColor(new Color(255, 255, 200));

        Map map = new Map();
        FeatureLayer layer = new FeatureLayer("Effects");
        map.addLayer(layer);
        // Listed in EFFECTS order, so index i of the list read back must hold class EFFECTS[i];
        // the fixed indices 0, 1, 2, 3, 4, 7, 8, 9, 11 and 12 below follow from this order.
        layer.setEffects(new Vector(Arrays.asList(blur, brightness, colorize, cutout, grayToAlpha,
            effect(GrayscaleEffect.class), effect(InvertEffect.class), lighting, relief, shadow,
            effect(SharpenEffect.class), tint, tone)));
        Map read = TestApplication.saveAndOpen(map);

        // The effects of the first layer of the reopened map; null here means no effects were read
        // back at all.
        Vector e = ((Layer)read.getLayers().firstElement()).getEffects();
        assertNotNull(e, "effects read back");
        for (int i = 0; i < EFFECTS.length; i++)
            assertEquals(EFFECTS[i], e.get(i).getClass());
        assertEquals(7, ((BlurEffect)e.get(0)).getBlurRadius());
        assertEquals(1.25f, ((BrightnessEffect)e.get(1)).getBrightness());
        SplineColormap cm = ((ColorizeEffect)e.get(2)).getColormap();
        // Colormaps are compared through their knot arrays, printed as text.
        assertEquals(Arrays.toString(colorize.getColormap().xKnots) + Arrays.toString(colorize.getColormap().yKnots),
            Arrays.toString(cm.xKnots) + Arrays.toString(cm.yKnots));
        CutoutEffect c = (CutoutEffect)e.get(3);
        // Each effect's fields are joined into one string so a mismatch shows all values at once;
        // 1.5f prints as 1.5.
        assertEquals("5 204 -3 4 1.5 " + new Color(10, 20, 30), c.getShadowSoftness() + " " + c.getShadowOpacity() + " "
            + c.getXOffset() + " " + c.getYOffset() + " " + c.getGlow() + " " + c.getShadowColor());
        assertEquals(200, ((GrayToAlphaEffect)e.get(4)).getCutoff());
        LightingEffect l = (LightingEffect)e.get(7);
        assertEquals("90 6 -20 2 " + new Color(255, 240, 200) + " 0.35", l.getLightDirection() + " " + l.getBevelRadius() + " "
            + l.getBevelHeight() + " " + l.getLitSurfaceType() + " " + l.getLightColor() + " " + l.getAmbient());
        ReliefShadingEffect r = (ReliefShadingEffect)e.get(8);
        // The yKnots print as signed ints: 0xff000000 is -16777216 and 0xff00ff00 is -16711936.
        assertEquals("30 45 [0, 255][-16777216, -16711936]", r.getBevelHeight() + " " + r.getLightDirection() + " "
            + Arrays.toString(r.getColormap().xKnots) + Arrays.toString(r.getColormap().yKnots));
        ShadowEffect s = (ShadowEffect)e.get(9);
        assertEquals("3 102 6 -7 0.5 " + new Color(0, 0, 128), s.getShadowSoftness() + " " + s.getShadowOpacity() + " "
            + s.getXOffset() + " " + s.getYOffset() + " " + s.getGlow() + " " + s.getShadowColor());
        TintEffect t = (TintEffect)e.get(11);
        assertEquals("0.75 " + new Color(40, 60, 200), t.getAmount() + " " + t.getTintColor());
        ToneAdjustEffect a = (ToneAdjustEffect)e.get(12);
        assertEquals("0.5 " + new Color(0, 0, 64) + " " + new Color(200, 30, 30) + " " + new Color(255, 255, 200),
            a.getAmount() + " " + a.getShadowColor() + " " + a.getMidColor() + " " + a.getHighlightColor());
    }
}
