/*
 * Builds a WorldWind layer that draws one shape per distinct row geometry of a theme-map model,
 * sized, coloured and raised from the model's per-row values. createRenderables is the single
 * rebuild path: it runs once in the constructor and again on every model change, dropping all
 * shapes first. Points go to a point factory and polygons, including each part of a multipolygon,
 * go through addPolygon to a polygon factory. The height selection picks the factory pair: prisms
 * when it is active, flat surface shapes otherwise. The annotation and cylinder factories are
 * alternative point factories that createRenderables does not pick.
 */
package com.daltevex.application.cartoplot.view;

import javax.media.opengl.GL2;
import com.daltevex.application.cartoplot.worldwind.PolygonSurface;
import com.daltevex.application.cartoplot.worldwind.Prism;
import com.daltevex.application.cartoplot.worldwind.WWUtils;
import com.daltevex.cartoplot.georeferencing.GeoReferencingService;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.AnnotationAttributes;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Cylinder;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.FrameFactory;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.PatternFactory;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfaceCircle;
import gov.nasa.worldwind.render.SurfacePolygon;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.locationtech.jts.algorithm.Centroid;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.util.AffineTransformation;

public class CachingThemeMapLayer<Row, Column> extends RenderableLayer {
    private final ThemeMapModel<Row, Column> model;
    private final ThemeMapView view;

    /**
     * Rebuilds the whole layer on any property change, in the same way as the model listener
     * registered in the constructor.
     */
    PropertyChangeListener listener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
           createRenderables();
        }
    };

    public CachingThemeMapLayer(ThemeMapModel model, ThemeMapView view) {
        this.model = model;
        this.view = view;

        setPickEnabled(true);

        // Every theme-map change discards and rebuilds all shapes. There is no incremental update.
        model.addThemeMapListener(new ThemeMapListener() {
            @Override
            public void themeMapChanged() {
                createRenderables();
            }
        });

        // Builds the first set of shapes at once, so the layer is filled before any change event
        // arrives.
        createRenderables();
    }

    private void createRenderables() {
        // In case the renderables have already been created
        removeAllRenderables();

        // Compute maximum area
        double maxArea = -Double.MAX_VALUE;
        // The largest area starts at the most negative double, so the first non-null geometry
        // always replaces it. If no row has a geometry, it stays negative. Points have area zero.
        double totalArea = 0;

        for (int r = 0; r < model.getDataFrame().getRowCount(); r++) {
            Geometry g = model.getGeoReferencingService().getGeometry(r);
            if (g != null) {
                double area = g.getArea();
                totalArea += area;
                if (area > maxArea) {
                    maxArea = area;
                }
            }
        }

        System.err.println("Total area: " + totalArea + ", maximum " + maxArea);

        PointRenderableFactory factoryPoint;
        PolygonRenderableFactory factoryPolygon;

        // Both factories come from one switch, so points and polygons in one rebuild are always
        // both prisms or both surface shapes.
        if (model.getHeightSelection().isActive()) {
            factoryPoint = new PrismPointRenderableFactory();
            factoryPolygon = new PrismPolygonRenderableFactory();
        } else {
            factoryPoint = new SurfacePointRenderableFactory();
            factoryPolygon = new SurfacePolygonRenderableFactory();
        }

        Set<Geometry> geometries = new HashSet<>();

        for (Row row : model.getDataFrame().rows()) {
            GeoReferencingService geoReferencingService = model.getGeoReferencingService();

            Geometry geometry = geoReferencingService.getGeometry(row);
            Color color = model.getColor(row);

            // Shared geometries are rendered only once
            if (geometry == null || geometries.contains(geometry)) {
                continue;
            }

            geometries.add(geometry);

            double normalizedArea = geometry.getArea() / maxArea;

            double normalizedSize = model.getNormalizedSize(row);

            if (geometry instanceof Point) {
                Point p = (Point) geometry;
                double longitude = p.getX();
                double latitude = p.getY();
                double normalizedHeight = model.getNormalizedHeight(row);

                double elevation = computeElevation(model.getHeightSelection().getSelected(), row);

                Renderable circle = factoryPoint.createRenderable(row, LatLon.fromDegrees(latitude, longitude), elevation, color,
                        normalizedSize, normalizedHeight);

                if (circle != null) {
                    addRenderable(circle);
                }
            } else if (geometry instanceof Polygon) {
                addPolygon(factoryPolygon, row, color, normalizedSize, (Polygon) geometry);
            } else if (geometry instanceof MultiPolygon) {
                MultiPolygon mp = (MultiPolygon) geometry;
                // Each part is cast to Polygon, so a multipolygon here must contain only polygons.
                // Every part gets the same row, colour and size.
                for (int g=0 ; g<mp.getNumGeometries() ; g++) {
                    Polygon polygon = (Polygon) mp.getGeometryN(g);
                    addPolygon(factoryPolygon, row, color, normalizedSize, polygon);
                }
            }
        }
    }

    private void addPolygon(PolygonRenderableFactory factoryPolygon, Row row, Color fillColor, double normalizedSize, Polygon polygon) {
        // With size selection active, the polygon is scaled about its own centroid, so it shrinks
        // or grows in place. The three composed steps run in order: move the centroid to the
        // origin, scale, then move back. Example: centroid (10, 20), size 0.5, vertex (12, 20)
        // becomes (2, 0), then (1, 0), then (11, 20).
        if (model.getSizeSelection().isActive()) {
            AffineTransformation t = new AffineTransformation();

            Centroid centroidArea = new Centroid(polygon);
            Coordinate centre = centroidArea.getCentroid();

            t.compose(AffineTransformation.translationInstance(-centre.x, -centre.y));
            t.compose(AffineTransformation.scaleInstance(normalizedSize, normalizedSize));
            t.compose(AffineTransformation.translationInstance(centre.x, centre.y));

            polygon = (Polygon) t.transform(polygon);
        }

        ArrayList<LatLon> list = new ArrayList<>();
        // Only the exterior ring is read, so holes are not drawn.
        for (Coordinate coord : polygon.getExteriorRing().getCoordinates()) {
            list.add(WWUtils.CoordToLatLon(coord));
        }

        if (list.size() > 0) {
            double elevation = computeElevation(model.getHeightSelection().getSelected(), row);

            Color c;
            if (fillColor != null) {
                // The fill colour is passed to the factory at alpha 127, about half opaque. The
                // surface factory turns that alpha into an opacity near 0.5.
                c = new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 127);
                BasicShapeAttributes attr = new BasicShapeAttributes();
                attr.setInteriorMaterial(new Material(
                        new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue())));
                attr.setInteriorOpacity(0.5);
            } else {
                c = null;
            }

            ArrayList<Position> positions = new ArrayList<>();
            for (LatLon latLon : list) {
                positions.add(new Position(latLon, 1));
            }

            // The factory result is added without a null check, unlike the point path.
            addRenderable(factoryPolygon.createRenderable(row, list, elevation, c));
        }
    }

    /**
     * Height is scaled against the column's maximum elevation, with the column's minimum as a
     * floor. Example: minimum 1000, maximum 500000, normalized height 0.4 gives max(1000, 200000)
     * = 200000.
     */
    private double computeElevation(Column column, Row row) {
        double baseElevation = 200000;

        double normalizedHeight = model.getNormalizedHeight(row);
        return Math.max(model.getMinimumElevation(column),
                model.getMaximumElevation(column) * normalizedHeight);
    }

    /**
     * Draws a point as a screen-space filled ellipse attached to a globe annotation with empty
     * text. It returns null when either normalized value is NaN, so the caller adds nothing for
     * that row.
     */
    public class AnnotationPointRenderableFactory implements PointRenderableFactory<Row> {
        public Renderable createRenderable(final Row row, LatLon latLon, double elevation, Color color, final double normalizedSize, final double normalizedHeight) {

            if (Double.isNaN(normalizedSize) || Double.isNaN(normalizedHeight)) {
                return null;
            }

            // No leader, no border, square corners and a fully transparent background leave only
            // the drawn ellipse visible, shifted 16 pixels from the anchor.
            AnnotationAttributes attributes = new AnnotationAttributes();
            attributes.setLeader(AVKey.SHAPE_NONE);
            attributes.setDrawOffset(new java.awt.Point(0, -16));
            attributes.setBorderWidth(0);
            attributes.setCornerRadius(0);
            attributes.setBackgroundColor(new Color(0, 0, 0, 0));

            GlobeAnnotation circle = new GlobeAnnotation("",
                    Position.fromDegrees(latLon.getLatitude().getDegrees(), latLon.getLongitude().getDegrees(),
                            0), attributes) {

                private DoubleBuffer shapeBuffer;

                // Multiplies the annotation scale by computeScale, so the ellipse follows the
                // annotation's distance scaling.
                protected void applyScreenTransform(DrawContext dc, int x, int y, int width, int height,
                                                    double scale) {
                    double finalScale = scale * computeScale(dc);

                    GL2 gl = (GL2)dc.getGL();
                    gl.glTranslated(x, y, 0);
                    gl.glScaled(finalScale, finalScale, 1);
                }

                protected void doDraw(DrawContext dc, int width, int height, double opacity, Position pickPosition) {
                    if (dc.isPickingMode()) {
                        this.bindPickableObject(dc, pickPosition);
                    }

                    // The pixel diameter runs from 1 at size 0 to 32 at size 1. The buffer is
                    // built once on the first draw, which holds because normalizedSize is captured
                    // as final.
                    int size = 1 + (int) (normalizedSize * 31);

                    if (this.shapeBuffer == null) {
                        this.shapeBuffer = FrameFactory.createShapeBuffer(AVKey.SHAPE_ELLIPSE, size, size, 0, null);
                    }

                    this.applyColor(dc, this.getAttributes().getTextColor(), 0.6 * opacity, true);
                    GL2 gl = (GL2) dc.getGL();
                    // Shifts by half the diameter so the ellipse is centred on the anchor. Integer
                    // division loses half a pixel for odd sizes.
                    gl.glTranslated(-size / 2, -size / 2, 0.0);
                    FrameFactory.drawBuffer(dc, GL2.GL_TRIANGLE_FAN, this.shapeBuffer);
                }
            };

            circle.getAttributes().setImageSource(PatternFactory.createPattern(PatternFactory.PATTERN_CIRCLE, 0.7f, color));
            circle.getAttributes().setTextColor(color);
            circle.getAttributes().setScale(1);

            return circle;
        }
    }

    /**
     * Draws a point as a ground-clamped cylinder. It returns null for a non-positive or NaN size,
     * or a NaN height.
     */
    public class CylinderPointRenderableFactory implements PointRenderableFactory<Row> {
        public Renderable createRenderable(Row row, LatLon latLon, double elevation, Color color,
                                           double normalizedSize, double normalizedHeight) {

            if (normalizedSize <= 0 || Double.isNaN(normalizedSize) || Double.isNaN(normalizedHeight)) {
                return null;
            }

            ShapeAttributes attrs = new BasicShapeAttributes();
            // With a null colour, the default materials stay in place. Only the outline colour
            // depends on a darker shade, and the outline is switched off below.
            if (color != null) {
                Material material = new Material(color);
                attrs.setInteriorMaterial(material);
                attrs.setOutlineMaterial(new Material(color.darker()));
            }
            attrs.setInteriorOpacity(0.7);
            attrs.setEnableLighting(false);
            attrs.setOutlineWidth(2d);
            attrs.setDrawInterior(true);
            attrs.setDrawOutline(false);
            attrs.setEnableAntialiasing(true);

            double height = Math.max(10000, 10000 + 800000 * normalizedHeight);
            double s = 1/Math.PI;
            // The expression reduces to 50000 times the square root of normalizedSize, so the base
            // area, not the radius, is proportional to the value. Example: size 0.25 gives a
            // radius of 25000 metres.
            double size = 50000 / Math.sqrt(s) * Math.sqrt(normalizedSize / Math.PI);

            // The Cylinder constructor takes the computed elevation as its height and size as its
            // radius.
            Cylinder circle = new Cylinder(Position.fromDegrees(latLon.getLatitude().getDegrees(),
                    latLon.getLongitude().getDegrees(), 0),
                    elevation, size);
            circle.setAltitudeMode(WorldWind.CLAMP_TO_GROUND);
            circle.setAttributes(attrs);
            circle.setVisible(true);
            return circle;
        }
    }

    /**
     * Draws a point as a flat circle of radius normalizedSize times 100000 metres. For example,
     * 0.3 gives 30000 metres. The colour's alpha becomes the interior opacity, and a null colour
     * keeps the default attributes.
     */
    public class SurfacePointRenderableFactory implements PointRenderableFactory<Row> {
        public Renderable createRenderable(Row row, LatLon latLon, double elevation, Color color, double normalizedSize, double normalizedHeight) {
            BasicShapeAttributes attr = new BasicShapeAttributes();
            attr.setDrawOutline(false);

            if (color != null) {
                attr.setInteriorMaterial(new Material(
                        new Color(color.getRed(), color.getGreen(), color.getBlue())));
                attr.setInteriorOpacity(color.getAlpha()/255.0);
            }

            return new SurfaceCircle(attr, latLon, normalizedSize * 100000);
        }
    }

    /**
     * Draws a point as a prism over a square footprint.
     */
    public class PrismPointRenderableFactory implements PointRenderableFactory<Row> {
        public Renderable createRenderable(Row row, LatLon latLon, double elevation, Color color,
                                           double normalizedSize, double normalizedHeight) {
            ArrayList<LatLon> list = new ArrayList<>();

            // The half-width is in degrees. Size 1 gives ±0.05°, a square 0.1° wide in both
            // latitude and longitude.
            double size = normalizedSize * 0.05;

            list.add(latLon.add(LatLon.fromDegrees(-size, -size)));
            list.add(latLon.add(LatLon.fromDegrees(size, -size)));
            list.add(latLon.add(LatLon.fromDegrees(size, size)));
            list.add(latLon.add(LatLon.fromDegrees(-size, size)));
            // Repeats the first corner so the footprint ring is closed.
            list.add(latLon.add(LatLon.fromDegrees(-size, -size)));

            double height = Math.max(10000, 10000 + 800000 * normalizedHeight);
            // Alpha 31 keeps the prisms mostly see-through. A null color is passed on, and the
            // prism keeps its default look.
            Color c = color == null ? null : new Color(color.getRed(), color.getGreen(), color.getBlue(), 31);
            return new Prism(row, list, elevation, c);
        }
    }

    /**
     * Hands the footprint, elevation and colour straight to Prism without changes.
     */
    public class PrismPolygonRenderableFactory implements PolygonRenderableFactory<Row> {
        public Renderable createRenderable(Row row, ArrayList<LatLon> list, double elevation, Color color) {
            return new Prism<>(row, list, elevation, color);
        }
    }

    /**
     * Fills the polygon with the colour's RGB, with fill and outline opacity taken from its alpha.
     * A null colour instead gives an unfilled outline, yellow, one pixel wide and fully opaque.
     */
    public class SurfacePolygonRenderableFactory implements PolygonRenderableFactory<Row> {
        public Renderable createRenderable(Row row, ArrayList<LatLon> list, double elevation, Color color) {
            BasicShapeAttributes attr = new BasicShapeAttributes();
            attr.setEnableAntialiasing(true);

            if (color != null) {
                attr.setInteriorMaterial(new Material(
                        new Color(color.getRed(), color.getGreen(), color.getBlue())));
                attr.setInteriorOpacity(color.getAlpha()/255.0);
                attr.setOutlineOpacity(color.getAlpha()/255.0);
            } else {
                attr.setDrawInterior(false);
                attr.setOutlineOpacity(1d);
                attr.setOutlineWidth(1d);
                attr.setDrawOutline(true);
                color = Color.yellow;
                attr.setOutlineMaterial(new Material(
                        new Color(color.getRed(), color.getGreen(), color.getBlue())));
            }

            SurfacePolygon surfacePolygon = new PolygonSurface<>(attr, list, row);
            // Linear path type connects vertices by straight lines in latitude and longitude, not
            // along great circles.
            surfacePolygon.setPathType(AVKey.LINEAR);

            return surfacePolygon;
        }
    }

    /**
     * Implementations may return null to skip a point, and createRenderables checks for this.
     */
    public interface PointRenderableFactory<Row> {
        Renderable createRenderable(Row row, LatLon latLon, double elevation, Color color, double normalizedSize, double normalizedHeight);
    }

    /**
     * The result is added to the layer directly, so implementations must not return null.
     */
    public interface PolygonRenderableFactory<R> {
        Renderable createRenderable(R row, ArrayList<LatLon> list, double elevation, Color color);
    }

    /**
     * The layer reports the model's name, for example wherever layers are listed by their string
     * form.
     */
    @Override
    public String toString() {
        return model.getName();
    }
}
