package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

/**
 * Starts the application (needs a display, e.g. Xvfb); saving and opening maps are in
 * FileCommandsTest.
 */
class MapApplicationTest {

    @Test
    void startOpensAnEmptyMap() {
        MapApplication app = new MapApplication(new String[0]);
        assertNotNull((MapDocument)app.getCurrentDocument(), "the start opens an empty map");
    }
}
