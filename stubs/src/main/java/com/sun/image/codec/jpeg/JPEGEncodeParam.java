// Stands in for the JPEG encoding parameters of the old JDK-internal com.sun.image.codec.jpeg
// package (removed from the JDK); the encoding is handed on to javax.imageio.
package com.sun.image.codec.jpeg;

/**
 * Settings for a JPEGImageEncoder.
 */
public interface JPEGEncodeParam {

    /**
     * Quality 0..1; forceBaseline keeps the stream baseline-compatible (javax.imageio always
     * writes baseline for 8-bit images).
     */
    public void setQuality(float quality, boolean forceBaseline);
}
