package com.jhlabs.map.proj;

/**
 * Thrown when a point cannot be projected or inverse projected, e.g. outside a projection's domain.
 */
public class ProjectionException extends RuntimeException {

    public ProjectionException() {
    }

    public ProjectionException(String message) {
        super(message);
    }
}
