package com.jhlabs.map.javascript;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The handler of "javascript:" URLs, found through java.protocol.handler.pkgs, so that script
 * links in HTML pages become URLs whose file is the script, which HTMLPane runs.
 */
public class Handler extends URLStreamHandler {

    /**
     * Everything after "javascript:" is the script, kept whole (no host, query or reference).
     */
    protected void parseURL(URL u, String spec, int start, int limit) {
        setURL(u, "javascript", null, -1, null, null, spec.substring(start, limit), null, null);
    }

    protected URLConnection openConnection(URL u) throws IOException {
        throw new IOException("A javascript: URL is run as a script, not read: " + u);
    }
}
