/*
 * Checks coordinate systems, projections and units against the single application that
 * TestApplication shares. A Keyspan grid reference is checked through the location component, in
 * both directions, and through a saved map file. Plain and lat/long documents are checked for
 * their default projections, and a cloned azimuthal projection is recentred with the Centre tool.
 * Each registered unit is checked to parse back what it formats.
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.coord.KeyspanCoordSys;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.proj.AzimuthalProjection;
import com.jhlabs.map.proj.LinearProjection;
import com.jhlabs.map.proj.PlateCarreeProjection;
import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.tool.CentreTool;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.ParseException;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Coordinate systems (the Keyspan grid reference among the registered ones), projections with the
 * Centre tool, and units formatting and parsing what they show. Needs a display (e.g. Xvfb).
 */
class CoordinatesTest {
    /**
     * Shared by every test here and kept between them.
     */
    static MapApplication app;

    @BeforeAll
    static void start() {
        app = TestApplication.get();
    }

    @Test
    void keyspanGridReferencesInTheLocationFieldAndTheMapFile() throws Exception {
        // If more than one Keyspan system is registered, the last one found is used.
        KeyspanCoordSys keyspan = null;
        for (Object o : app.getCoordinateSystems())
            if (o instanceof KeyspanCoordSys)
                keyspan = (KeyspanCoordSys)o;
        assertNotNull(keyspan, "registered in the coordinate-system list");

        // block 251 is (0, 151200)-(26400, 168000): secondary squares 3300 x 2100, major 330 x 210,
        // minor 33 x 21, numbered from the top left
        LocationComponent location = new LocationComponent(keyspan, Units.METRES);
        // Offsets into block 251 are x = 3300+660+99+1 = 4060 and y = 12600+420+105+1 = 13126.
        // That is one secondary, two major and three minor columns, and six secondary, two major
        // and five minor rows. The +1 puts the point inside its cell rather than on an edge.
        location.setXYLocation(3300 + 660 + 33 * 3 + 1, 151200 + 2100 * 6 + 210 * 2 + 21 * 5 + 1);
        // The last visible text field is the one holding the grid reference.
        JTextField reference = null;
        for (JTextField t : Dialogs.findAll(location, JTextField.class))
            if (t.isVisible())
                reference = t;
        assertEquals("251102734", reference.getText());
        // A shorter reference names a coarser square, and its corner comes back: x = 0, y = 151200
        // + 2100 * 7 = 165900.
        reference.setText("25101");
        DPoint p = location.getXYLocation();
        assertEquals(0, p.x, 1e-9);
        assertEquals(151200 + 2100 * 7, p.y, 1e-9);
        reference.setText("999");
        assertThrows(ParseException.class, () -> location.getXYLocation(), "an unknown block is a parse error");

        // saveAndOpen writes the map and reads it back, so the equality shows that the coordinate
        // system survives the map file.
        Map map = new Map();
        map.setCoordinateSystem(keyspan);
        Map read = TestApplication.saveAndOpen(map);
        assertEquals(keyspan, read.getCoordinateSystem());
    }

    @Test
    void worldMapProjectionsAndTheCentreTool() {
        // A metres document with no coordinate system gets a linear view, and the point comes back
        // unchanged.
        MapDocument document = new MapDocument(app, Units.METRES);
        MapView view = app.createMapView(document, null, null, null);
        view.setSize(360, 180);
        assertTrue(view.getProjection() instanceof LinearProjection, "plain maps are not projected");
        DPoint p = new DPoint(12.5, -3);
        assertEquals(new DPoint(12.5, -3), view.getProjection().transform(p, new DPoint()));

        document = new MapDocument(app, Units.DEGREES);
        document.getMap().setCoordinateSystem(CoordinateSystem.LAT_LONG);
        view = app.createMapView(document, null, null, null);
        view.setSize(360, 180);
        assertTrue(view.getProjection() instanceof PlateCarreeProjection, "lat/long maps are plate carree");

        Projection azimuthal = null;
        // The last azimuthal projection found is cloned, so the view and the Centre tool work on
        // their own instance, not on the one in the application's list.
        for (Object o : app.getProjections())
            if (o instanceof AzimuthalProjection)
                azimuthal = (Projection)((Projection)o).clone();
        view.setProjection(azimuthal);
        // Shows the whole globe, so the place at (30, 45) falls inside the view.
        view.zoomTo(new DRectangle(-180, -90, 360, 180));
        // the Centre tool recentres the projection on the clicked place
        DPoint place = new DPoint(30, 45);
        DPoint pixel = new DPoint();
        view.transform(new DPoint(place), pixel);
        Tool tool = new CentreTool();
        tool.setView(view);
        // The click lands on the place's pixel, rounded to whole pixels, which is why the centre
        // is checked to within 1.5 degrees below.
        tool.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0L, 0, (int)Math.round(pixel.x), (int)Math.round(pixel.y), 1, false));
        Projection centred = view.getProjection();
        assertEquals(30, Math.toDegrees(centred.getProjectionLongitude()), 1.5);
        assertEquals(45, Math.toDegrees(centred.getProjectionLatitude()), 1.5);
        // The new centre must project to the origin, whatever the rounding moved it to.
        Point2D.Double at = centred.transform(new DPoint(Math.toDegrees(centred.getProjectionLongitude()), Math.toDegrees(centred.getProjectionLatitude())), new DPoint());
        assertEquals(0, at.x, 1e-9);
        assertEquals(0, at.y, 1e-9);
        // 90 degrees from the centre lies a quarter circle out, and back
        Point2D.Double q = centred.transform(new DPoint(Math.toDegrees(centred.getProjectionLongitude()), Math.toDegrees(centred.getProjectionLatitude()) - 90), new DPoint());
        // On this projection a quarter circle from the centre comes out as a distance of pi/2,
        // about 1.5708.
        assertEquals(Math.PI / 2, Math.hypot(q.x, q.y), 1e-9);
        // Inverting in place must give back the latitude 90 degrees south of the centre, to within
        // 1e-6.
        centred.inverseTransform(q, q);
        assertEquals(Math.toDegrees(centred.getProjectionLatitude()) - 90, q.y, 1e-6);
    }

    @Test
    void everyUnitParsesWhatItFormats() {
        // Each unit must parse back a positive value from its default format and a negative
        // fraction from format(value, false).
        for (Unit u : Units.units) {
            String text = u.format(1234.5);
            assertEquals(1234.5, u.parse(text), 1e-9, u + " " + text);
            assertEquals(-0.25, u.parse(u.format(-0.25, false)), 1e-9, u.toString());
        }
        // 12.5 degrees is 12 degrees and 30 minutes, so the seconds are zero.
        assertEquals("12\u00b030'00\"", Units.DEGREES.format(12.5));
        // With the "D.F" pattern the angle is written as a plain decimal. On parsing, a W suffix
        // makes the value negative.
        AngleFormat angle = new AngleFormat("D.F");
        assertEquals("12.5", angle.format(12.5));
        assertEquals(-12.5, angle.parse("12.5W", null).doubleValue(), 1e-12);
    }
}
