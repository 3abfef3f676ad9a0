/*
 * Answers geocoding lookups over HTTP on the loopback interface from a fixed table of places read
 * once from a file.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the geocoding hosts of the CartoPlot services: the Nominatim search service ({@code /search?q=})
 * and the Google geocoding service ({@code /maps/api/geocode/json?address=}). It serves on 127.0.0.1 at a port
 * chosen at run time and answers from a place file with one "name;latitude;longitude" a line.
 */
public class GeocodingStubServer {

    private final Map<String, double[]> places = new HashMap<>();
    private final HttpServer server;

    public GeocodingStubServer(Path placeFile) throws IOException {
        for (String line : Files.readAllLines(placeFile, StandardCharsets.UTF_8)) {
            String[] f = line.split(";");
            if (f.length == 3) {
                places.put(key(f[0]), new double[]{Double.parseDouble(f[1].trim()), Double.parseDouble(f[2].trim())});
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/search", exchange -> {
            // A place is found only when its name equals a file entry after trimming and
            // lower-casing, unlike the real services, which also match partial names and can
            // return several results; display_name repeats the query instead of giving a full
            // address.
            double[] p = places.get(key(param(exchange, "q")));
            reply(exchange, p == null ? "[]"
                    : "[{\"lat\":\"" + p[0] + "\",\"lon\":\"" + p[1] + "\",\"display_name\":\"" + param(exchange, "q") + "\"}]");
        });
        server.createContext("/maps/api/geocode/json", exchange -> {
            double[] p = places.get(key(param(exchange, "address")));
            reply(exchange, p == null ? "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"
                    : "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + param(exchange, "address")
                    + "\",\"geometry\":{\"location\":{\"lat\":" + p[0] + ",\"lng\":" + p[1] + "}}}]}");
        });
        server.start();
    }

    public String getBaseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String key(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    private static String param(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Serves the place file given as the first argument until stopped, printing the base URL to point the
     * services' settings at.
     */
    public static void main(String[] args) throws IOException {
        System.out.println(new GeocodingStubServer(Paths.get(args[0])).getBaseURL());
    }
}
