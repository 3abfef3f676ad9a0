// Stands in for the JPEG image encoder of the old JDK-internal com.sun.image.codec.jpeg package
// (removed from the JDK); the encoding is handed on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Encodes images as JPEG to the stream it was made for.
 */
public interface JPEGImageEncoder {
    public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException;
}
