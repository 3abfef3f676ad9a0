/*
 * Runs the Nominatim-based and the Google-based geocoding services against a local stub server,
 * which is reached through base-URL system properties set once before all tests and cleared after
 * them. The shared frame names one place the stub knows and one it does not. Both services answer
 * asynchronously, so each lookup registers a latch listener, sees null at first, waits for the
 * notification and then reads the geometry again. A separate test swaps the Google client's base
 * URL to a one-off server to check charset handling, and restores the stub URL in finally.
 */
package com.daltevex.application.cartoplot.georeferencing;

import com.daltevex.cartoplot.georeferencing.GeoReferencingService;
import com.daltevex.molap.dataframe.DataFrame;
import com.google.code.geocoder.AdvancedGeoCoder;
import com.google.code.geocoder.GeocoderRequestBuilder;
import com.google.code.geocoder.model.GeocodeResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Point;
import stubs.GeocodingStubServer;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Both geocoding services, against the stub geocoding server on 127.0.0.1.
 */
class GeocodingGeoReferencingServiceTest {

    /**
     * Started once in startServer and shared by every test in the class.
     */
    private static GeocodingStubServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // Each line of the places file reads name;latitude;longitude, which assertSaoPaulo
        // confirms for São Paulo.
        Path places = Files.createTempFile("places", ".txt");
        Files.write(places, "São Paulo;-23.55;-46.63\nZurich;47.37;8.54\n".getBytes(StandardCharsets.UTF_8));
        server = new GeocodingStubServer(places);
        // Both clients are pointed at the stub before any test creates or queries a service.
        System.setProperty(NominatimGeoReferencingService.BASE_URL_PROPERTY, server.getBaseURL());
        System.setProperty(AdvancedGeoCoder.BASE_URL_PROPERTY, server.getBaseURL());
    }

    @AfterAll
    static void stopServer() {
        // Clearing the properties keeps later tests in the same JVM from reaching the stopped
        // stub.
        System.clearProperty(NominatimGeoReferencingService.BASE_URL_PROPERTY);
        System.clearProperty(AdvancedGeoCoder.BASE_URL_PROPERTY);
        server.stop();
    }

    private static DataFrame<Integer, String, Object> frame() throws Exception {
        // Atlantis is absent from the places file, so row 1 stays unplaced.
        return DataFrame.readCSV(new StringReader("city,sales\nSão Paulo,3\nAtlantis,2\n"));
    }

    /**
     * Asks for a row, waits for the listeners to be told and returns the row's geometry then.
     */
    private static Object placeAfterAnswer(GeoReferencingService<Integer> service, int row) throws Exception {
        // The listener is added before the first getGeometry, so an answer that arrives quickly
        // cannot be missed; each call adds a fresh latch.
        CountDownLatch answered = new CountDownLatch(1);
        service.addGeoReferencingServiceListener(answered::countDown);
        // The first call only starts the lookup, so it must return null.
        assertNull(service.getGeometry(row));
        // await returns false after 10 seconds without an answer, which fails the test.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return service.getGeometry(row);
    }

    private static void assertSaoPaulo(Object geometry) {
        // JTS points hold longitude in x and latitude in y.
        Point p = (Point) geometry;
        assertEquals(-46.63, p.getX(), 1e-9);
        assertEquals(-23.55, p.getY(), 1e-9);
    }

    @Test
    void nominatimPlacesRowsAtTheGeocodedPoint() throws Exception {
        NominatimGeoReferencingService<Integer, String> service = new NominatimGeoReferencingService<>(frame());
        assertSaoPaulo(placeAfterAnswer(service, 0));
        // Even after the answer arrives, an unknown place leaves the row without a geometry.
        assertNull(placeAfterAnswer(service, 1));
    }

    @Test
    void googlePlacesRowsAtTheGeocodedPoint() throws Exception {
        GoogleGeoReferencingService<Integer, String> service = new GoogleGeoReferencingService<>(frame());
        assertSaoPaulo(placeAfterAnswer(service, 0));
        assertNull(placeAfterAnswer(service, 1));
    }

    /** A server that names no charset in its JSON content type is read as UTF-8. */
    @Test
    void googleReadsAnAnswerWithoutACharset() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/maps/api/geocode/json", exchange -> {
            byte[] body = "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"Zürich\",\"geometry\":{\"location\":{\"lat\":47.37,\"lng\":8.54}}}]}"
                    .getBytes(StandardCharsets.UTF_8);
            // The content type deliberately names no charset, so only the client's default decides
            // how "Zürich" is read.
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        System.setProperty(AdvancedGeoCoder.BASE_URL_PROPERTY, "http://127.0.0.1:" + plain.getAddress().getPort());
        try {
            GeocodeResponse response = new AdvancedGeoCoder().geocode(new GeocoderRequestBuilder().setAddress("Zurich").getGeocoderRequest());
            assertEquals("Zürich", response.getResults().get(0).getFormattedAddress());
            assertEquals(8.54, response.getResults().get(0).getGeometry().getLocation().getLng().doubleValue(), 1e-9);
        } finally {
            // JUnit fixes no test order, so the stub URL must be restored for any Google test that
            // runs later.
            System.setProperty(AdvancedGeoCoder.BASE_URL_PROPERTY, server.getBaseURL());
            plain.stop(0);
        }
    }
}
