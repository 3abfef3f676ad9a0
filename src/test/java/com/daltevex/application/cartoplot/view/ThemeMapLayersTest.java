/*
 * Tests the two World Wind layers built from a DefaultThemeMapModel whose three rows are a point,
 * a polygon with a hole, and a three-part multipolygon. CachingThemeMapLayer yields one renderable
 * per polygon part, so five in all, and turns each into a Prism once a height column is set.
 * ThemeMapLayer yields one renderable per row and builds new ones after a model change. Reflection
 * reads private boundaries and parts so that ring corners can be counted. A last test shows that
 * both layers still draw every row when no colour column is chosen.
 */
package com.daltevex.application.cartoplot.view;

import com.daltevex.application.cartoplot.worldwind.MultiPrism;
import com.daltevex.application.cartoplot.worldwind.PolygonSurface;
import com.daltevex.application.cartoplot.worldwind.Prism;
import com.daltevex.common.selection.SimpleSelection;
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.filter.SimpleFilter;
import com.daltevex.molap.dataframe.DataFrame;

import gov.nasa.worldwind.render.ExtrudedPolygon;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfaceCircle;
import gov.nasa.worldwind.render.SurfacePolygon;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ThemeMapLayersTest {

    /** Row 0 a point, row 1 a polygon with a hole, row 2 a multipolygon of three parts, the first with a hole. */
    private DefaultThemeMapModel<Integer, String> createModel() throws Exception {
        DataFrame<Integer, String, Object> frame = DataFrame.readCSV(new StringReader(
                "value,height,wkt\n"
                        + "1,100,POINT (8 47)\n"
                        + "2,50,\"POLYGON ((0 0, 4 0, 4 4, 0 4, 0 0), (1 1, 2 1, 2 2, 1 2, 1 1))\"\n"
                        + "3,200,\"MULTIPOLYGON (((10 0, 13 0, 13 3, 10 0), (12 1, 12.5 1, 12.5 2, 12 1)), ((20 0, 22 0, 22 2, 20 0)), ((30 0, 32 0, 32 2, 30 0)))\"\n"));
        return new DefaultThemeMapModel<>("test", frame, new SimpleSingleSelection<Integer>(),
                new SimpleSelection<Integer>(), new SimpleFilter<Integer>());
    }

    /**
     * Copies the layer's renderables into a list so assertions can index them.
     */
    private static List<Renderable> list(Iterable<Renderable> renderables) {
        List<Renderable> list = new ArrayList<>();
        renderables.forEach(list::add);
        return list;
    }

    @Test
    void cachingLayerDrawsSurfacesAndPrismsWhenAHeightIsSet() throws Exception {
        DefaultThemeMapModel<Integer, String> model = createModel();
        CachingThemeMapLayer<Integer, String> layer = new CachingThemeMapLayer<>(model, null);

        List<Renderable> flat = list(layer.getRenderables());
        // Five renderables: a circle for the point, one surface for the polygon, and three for the
        // multipolygon's parts.
        assertEquals(5, flat.size());
        assertInstanceOf(SurfaceCircle.class, flat.get(0));
        for (int i = 1; i < 5; i++) {
            // Index 1 belongs to row 1 and indices 2 to 4 to row 2's parts.
            assertEquals(i == 1 ? 1 : 2, ((PolygonSurface<?>) flat.get(i)).getRow());
        }

        model.getHeightSelection().setSelected("height");
        List<Renderable> raised = list(layer.getRenderables());
        // The order stays the same, so index 1 is row 1 (height 50) and index 2 is row 2's first
        // part (height 200).
        assertEquals(5, raised.size());
        for (Renderable renderable : raised) {
            assertInstanceOf(Prism.class, renderable);
        }
        // The tallest row (200) stands above the lowest (50).
        assertTrue(((Prism<?>) raised.get(2)).getHeight() > ((Prism<?>) raised.get(1)).getHeight());
    }

    @Test
    void themeMapLayerBuildsOneRenderablePerRowAndRebuildsOnChange() throws Exception {
        DefaultThemeMapModel<Integer, String> model = createModel();
        ThemeMapLayer layer = new ThemeMapLayer(model, null);

        List<Renderable> renderables = list(layer.getRenderables());
        // One renderable per row here: the multipolygon is a single MultiPrism.
        assertEquals(3, renderables.size());
        assertInstanceOf(GlobeAnnotation.class, renderables.get(0));
        // assertInstanceOf returns the value already cast.
        Prism<?> prism = assertInstanceOf(Prism.class, renderables.get(1));
        // The outer ring of the polygon, five corners, and its hole as an inner boundary.
        assertEquals(5, count(prism.getOuterBoundary()));
        // Each ring is closed, so a four-corner ring gives five positions, for both the outer ring
        // and the hole.
        assertEquals(List.of(5, 5), counts(ExtrudedPolygon.class.getDeclaredMethod("getBoundaries"), prism));
        // The multipolygon's first part keeps its outer ring of four corners and its hole.
        Field parts = MultiPrism.class.getDeclaredField("parts");
        // parts is private to MultiPrism and is read by reflection.
        parts.setAccessible(true);
        Object part = ((List<?>) parts.get(assertInstanceOf(MultiPrism.class, renderables.get(2)))).get(0);
        // The first part must be a SurfacePolygon for this reflective call to work; its triangles
        // close in four positions.
        assertEquals(List.of(4, 4), counts(SurfacePolygon.class.getDeclaredMethod("getBoundaries"), part));

        model.getHeightSelection().setSelected("height");
        // After the change the layer holds a new renderable rather than the old one updated.
        assertNotSame(prism, list(layer.getRenderables()).get(1));
    }

    /** The number of corners of each boundary the shape's getBoundaries returns. */
    private static List<Integer> counts(Method getBoundaries, Object shape) throws Exception {
        // The method is called through reflection, so setAccessible lets it run whatever its
        // access level.
        getBoundaries.setAccessible(true);
        List<Integer> counts = new ArrayList<>();
        for (Object boundary : (List<?>) getBoundaries.invoke(shape)) {
            // Each boundary is counted as an iterable of positions.
            counts.add(count((Iterable<?>) boundary));
        }
        return counts;
    }

    /** Without a colour column the model gives no colour; both layers still draw every row. */
    @Test
    void layersDrawRowsThatHaveNoColour() throws Exception {
        DefaultThemeMapModel<Integer, String> model = createModel();
        CachingThemeMapLayer<Integer, String> caching = new CachingThemeMapLayer<>(model, null);
        ThemeMapLayer layer = new ThemeMapLayer(model, null);
        // A null selection leaves the model with no colour for any row.
        model.getColorSelection().setSelected(null);
        model.getHeightSelection().setSelected("height");

        List<Renderable> raised = list(caching.getRenderables());
        assertEquals(5, raised.size());
        // The point row still becomes a prism without a colour.
        assertInstanceOf(Prism.class, raised.get(0));
        assertInstanceOf(MultiPrism.class, list(layer.getRenderables()).get(2));
    }

    /**
     * Counts elements by iterating, because the boundaries are only Iterables.
     */
    private static int count(Iterable<?> iterable) {
        int n = 0;
        for (Object o : iterable) {
            n++;
        }
        return n;
    }
}
