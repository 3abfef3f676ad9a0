/*
 * Extends the geocoder so that requests go to a host chosen by a system property and are sent
 * through one static Apache HttpClient. getURL builds the full address from the request's query.
 * request fetches that address, decodes the body in the response's charset and parses the JSON
 * with Gson into a GeocodeResponse.
 */
package com.google.code.geocoder;

import com.google.code.geocoder.model.GeocodeResponse;
import com.google.code.geocoder.model.GeocoderRequest;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.HttpClientBuilder;

public class AdvancedGeoCoder extends Geocoder {

    /**
     * Created once when the class loads and shared by every instance of this class.
     */
    private static HttpClient httpClient = HttpClientBuilder.create().build();

    public static final String BASE_URL_PROPERTY = "cartoplot.google.url";

    public synchronized HttpClient getHttpClient() {
        return httpClient;
    }

    @Override
    protected String getURL(GeocoderRequest request) throws UnsupportedEncodingException {
        // getURLQuery returns a mutable builder, so the base URL is inserted at position 0. The
        // cartoplot.google.url property, read on every call, replaces the built-in default host.
        return getURLQuery(request).insert(0, System.getProperty(BASE_URL_PROPERTY, "http://maps.googleapis.com")).toString();
    }

    @Override
    protected GeocodeResponse request(Gson gson, String urlString) throws IOException {
        HttpGet getMethod = new HttpGet(urlString);

        try {
            HttpResponse response = httpClient.execute(getMethod);
            HttpEntity entity = response.getEntity();
            // Falls back to a default content type when the response declares none, and to UTF-8,
            // the encoding of JSON, when the type names no charset.
            ContentType contentType = ContentType.getOrDefault(entity);
            Charset charset = contentType.getCharset() != null ? contentType.getCharset() : StandardCharsets.UTF_8;
            final Reader reader = new InputStreamReader(entity.getContent(), charset);
            return gson.fromJson(reader, GeocodeResponse.class);
        } finally {
            // Runs whether execution or parsing succeeds or throws, handing the connection back to
            // the shared client.
            getMethod.releaseConnection();
        }
    }
}
