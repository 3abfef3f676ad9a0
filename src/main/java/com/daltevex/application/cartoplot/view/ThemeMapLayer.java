/*
 * Draws one WorldWind renderable per data frame row at half opacity, with picking off. The shape
 * comes from the geometry that the model's geo-referencing service gives for the row index: a
 * point becomes a screen-space circle sized from the normalized size, a polygon becomes a Prism
 * with holes, and a multipolygon becomes a MultiPrism of surface polygons. Renderables are built
 * lazily while the layer is iterated and cached by row index. The cache is cleared on any theme
 * map change from the model, when the model switches to another service, and when the current
 * service reports a change.
 */
package com.daltevex.application.cartoplot.view;

import javax.media.opengl.GL2;
import com.daltevex.application.cartoplot.worldwind.MultiPrism;
import com.daltevex.application.cartoplot.worldwind.Prism;
import com.daltevex.application.cartoplot.worldwind.WWUtils;
import com.daltevex.cartoplot.georeferencing.GeoReferencingService;
import com.daltevex.cartoplot.georeferencing.GeoReferencingServiceListener;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.AnnotationAttributes;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.FrameFactory;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.PatternFactory;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfacePolygon;

import java.awt.Color;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public class ThemeMapLayer extends RenderableLayer {
    private final ThemeMapModel model;
    private final ThemeMapView view;
    /**
     * Row index to renderable; null values mark rows already checked that draw nothing, so they
     * are not rebuilt on every frame.
     */
    private Map<Integer, Renderable> cache;
    /**
     * The service this layer last subscribed to, compared with the model's service on each
     * getRenderables call.
     */
    private GeoReferencingService service;

    public ThemeMapLayer(final ThemeMapModel model, final ThemeMapView view) {
        this.model = model;
        this.view = view;
        // Half opacity lets the globe show through the shapes.
        setOpacity(0.5);
        setPickEnabled(false);
        // The listener reads cache when an event arrives, so any change event must come after the
        // cache assignment below.
        model.addThemeMapListener(new ThemeMapListener() {
            @Override
            public void themeMapChanged() {
                cache.clear();
            }
        });
        cache = new HashMap<Integer, Renderable>();
    }

    @Override
    public int getNumRenderables() {
        // The count equals the row count, including rows whose cached entry is null.
        return model.getDataFrame().getRowCount();
    }

    @Override
    protected Iterable<Renderable> getActiveRenderables() {
        return getRenderables();
    }

    @Override
    public Iterable<Renderable> getRenderables() {
        // The model's service may have been replaced since the last frame, so it is checked here
        // on each pass.
        GeoReferencingService geoReferencingService = model.getGeoReferencingService();
        if (service != geoReferencingService) {
            if (service != null) {
                service.removeGeoReferencingServiceListener(listener);
            }
            // Cached shapes came from the old service's geometries, so they are dropped before
            // switching.
            cache.clear();
            service = geoReferencingService;
            service.addGeoReferencingServiceListener(listener);
        }
        // Renderables are built lazily per row and cached until the model or the geo-referencing changes
        return new Iterable<Renderable>() {
            @Override
            public Iterator<Renderable> iterator() {
                return new Iterator<Renderable>() {
                    // Starts at -1 because next increments before use, so the first row returned
                    // is 0.
                    int row = -1;

                    @Override
                    public boolean hasNext() {
                        // Reads the row count on each call, so rows added or removed are seen by
                        // the next hasNext.
                        return row < model.getDataFrame().getRowCount() - 1;
                    }

                    @Override
                    public Renderable next() {
                        row++;

                        GeoReferencingService geoReferencingService = model.getGeoReferencingService();
                        // Each row is built at most once until the cache is cleared.
                        if (!cache.containsKey(row)) {
                            // Rows are addressed by their integer index, which also keys the
                            // cache.
                            Geometry geometry = geoReferencingService.getGeometry(row);
                            if (geometry != null) {
                                Color color = model.getColor(row);
                                if (geometry instanceof Point) {
                                    Point p = (Point) geometry;
                                    double longitude = p.getX();
                                    double latitude = p.getY();
                                    final double normalizedSize = model.getNormalizedSize(row);
                                    final double normalizedHeight = model.getNormalizedHeight(row);
                                    // NaN in either value means the row has no usable data, so
                                    // nothing is drawn for it.
                                    if (!Double.isNaN(normalizedSize) && !Double.isNaN(normalizedHeight)) {
                                        // No leader, no border, no rounded corners and a fully
                                        // transparent background leave only the shape drawn in
                                        // doDraw visible.
                                        AnnotationAttributes attributes = new AnnotationAttributes();
                                        attributes.setLeader(AVKey.SHAPE_NONE);
                                        attributes.setDrawOffset(new java.awt.Point(0,-16));
                                        attributes.setBorderWidth(0);
                                        attributes.setCornerRadius(0);
                                        attributes.setBackgroundColor(new Color(0,0,0,0));

                                        // Empty text; the annotation only carries the shape and
                                        // its position, placed at ground level at the point, with
                                        // x as longitude and y as latitude.
                                        final GlobeAnnotation place = new GlobeAnnotation("",
                                            Position.fromDegrees(latitude, longitude, 0), attributes) {
                                            private DoubleBuffer shapeBuffer;

                                            // Scales by the annotation's scale times
                                            // computeScale(dc), after moving to the screen
                                            // position.
                                            protected void applyScreenTransform(DrawContext dc, int x, int y, int width, int height, double scale)
                                            {
                                                double finalScale = scale * computeScale(dc);
                                                GL2 gl = (GL2) dc.getGL();
                                                gl.glTranslated(x, y, 0);
                                                gl.glScaled(finalScale, finalScale, 1);
                                            }

                                            protected void doDraw(DrawContext dc, int width, int height, double opacity, Position pickPosition)
                                            {
                                                // In picking mode the annotation binds itself as the
                                                // object found at the pick position.
                                                if (dc.isPickingMode())
                                                {
                                                    this.bindPickableObject(dc, pickPosition);
                                                }
                                                // Size in pixels runs from 1 to 32 for values 0 to
                                                // 1; for example 0.5 gives (int)(15.5) + 1 = 16.
                                                int size = (int)(normalizedSize * 31) + 1;
                                                // The ellipse buffer is built on the first draw and
                                                // reused; normalizedSize is fixed for this
                                                // annotation, so the size never changes.
                                                if (shapeBuffer == null)
                                                    shapeBuffer = FrameFactory.createShapeBuffer(AVKey.SHAPE_ELLIPSE, size, size, 0, null);

                                                // The row colour is held as text colour and drawn at
                                                // 60 percent of the layer opacity.
                                                applyColor(dc, getAttributes().getTextColor(), 0.6 * opacity, true);
                                                GL2 gl = (GL2) dc.getGL();
                                                // Moving back by half the size centres the circle on
                                                // the annotation position.
                                                gl.glTranslated(-size/2, -size/2, 0);
                                                FrameFactory.drawBuffer(dc, GL2.GL_TRIANGLE_FAN, shapeBuffer);
                                            }
                                        };
                                        // The row colour is also used for a circle pattern image
                                        // and for the text colour read in doDraw.
                                        place.getAttributes().setImageSource(PatternFactory.createPattern(PatternFactory.PATTERN_CIRCLE, 0.7f, color));
                                        place.getAttributes().setTextColor(color);
                                        place.getAttributes().setScale(1);

                                        cache.put(row, place);
                                    } else {
                                        // Null cached so this row is not tried again until the
                                        // cache is cleared.
                                        cache.put(row, null);
                                    }
                                } else if (geometry instanceof Polygon) {
                                    // The exterior ring's coordinates become LatLon positions for
                                    // the outline.
                                    ArrayList<LatLon> list = new ArrayList<LatLon>();
                                    for (Coordinate coordinate : ((Polygon) geometry).getExteriorRing().getCoordinates()) {
                                        list.add(WWUtils.CoordToLatLon(coordinate));
                                    }
                                    // Fixed base elevation handed to the Prism, the same for every
                                    // row.
                                    double baseElevation = 150000;
                                    Prism extruder = new Prism(row, list, baseElevation, color);
                                    // Each interior ring is cut out as a hole.
                                    for (int h = 0; h < ((Polygon) geometry).getNumInteriorRing(); h++) {
                                        ArrayList<LatLon> hole = new ArrayList<LatLon>();
                                        for (Coordinate coordinate : ((Polygon) geometry).getInteriorRingN(h).getCoordinates()) {
                                            hole.add(WWUtils.CoordToLatLon(coordinate));
                                        }
                                        extruder.addInnerBoundary(hole);
                                    }
                                    // Polygon rows use only the row colour; size and height are
                                    // not read here.
                                    cache.put(row, extruder);
                                } else if (geometry instanceof MultiPolygon) {
                                    MultiPolygon mp = (MultiPolygon) geometry;
                                    MultiPrism multi = new MultiPrism();
                                    // Each part of the multipolygon becomes its own surface
                                    // polygon inside one MultiPrism.
                                    for(int g = 0; g<mp.getNumGeometries(); g++) {
                                        Geometry p = mp.getGeometryN(g);
                                        ArrayList<LatLon> list = new ArrayList<LatLon>();
                                        // Each part is cast to Polygon, the type a JTS
                                        // multipolygon holds.
                                        for (Coordinate coordinate : ((Polygon) p).getExteriorRing().getCoordinates()) {
                                            list.add(WWUtils.CoordToLatLon(coordinate));
                                        }
                                        double baseElevation = 200000;
                                        double heightElevation = 200000;
                                        double normalizedHeight = model.getNormalizedHeight(row);
                                        double elevation = baseElevation + heightElevation * normalizedHeight;
                                        BasicShapeAttributes attr = new BasicShapeAttributes();
                                        // The row colour at alpha 127, roughly half transparent.
                                        // Without a colour the default material stays.
                                        if (color != null) {
                                            attr.setInteriorMaterial(new Material(new Color(color.getRed(), color.getGreen(), color.getBlue(), 127)));
                                        }
                                        attr.setEnableAntialiasing(true);
                                        SurfacePolygon surfacePolygon = new SurfacePolygon(attr, list);
                                        // Each interior ring of the part is cut out as a hole.
                                        for (int h = 0; h < ((Polygon) p).getNumInteriorRing(); h++) {
                                            ArrayList<LatLon> hole = new ArrayList<LatLon>();
                                            for (Coordinate coordinate : ((Polygon) p).getInteriorRingN(h).getCoordinates()) {
                                                hole.add(WWUtils.CoordToLatLon(coordinate));
                                            }
                                            surfacePolygon.addInnerBoundary(hole);
                                        }
                                        // Edges between vertices follow great-circle arcs.
                                        surfacePolygon.setPathType(AVKey.GREAT_CIRCLE);
                                        multi.add(surfacePolygon);
                                    }

                                    // The MultiPrism holds all parts, so the row yields a single
                                    // renderable.
                                    cache.put(row, multi);
                                } else {
                                    // Geometry types other than point, polygon and multipolygon
                                    // draw nothing for the row.
                                    cache.put(row, null);
                                }
                            } else {
                                // A row with no geometry from the service draws nothing; null is
                                // cached as for other skipped rows.
                                cache.put(row, null);
                            }
                        }

                        // May return null for rows that draw nothing.
                        return cache.get(row);
                    }

                    @Override
                    public void remove() {
                    }
                };
            }
        };

    }

    /**
     * Subscribed to the current service in getRenderables; any change there drops all cached
     * shapes.
     */
    GeoReferencingServiceListener listener = new GeoReferencingServiceListener() {
        @Override
        public void geoReferencingServiceChanged() {
            cache.clear();
        }
    };
}
