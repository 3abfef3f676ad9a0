// Stands in for the factory class of the old JDK-internal com.sun.image.codec.jpeg package
// (removed from the JDK); the encoding is handed on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Makes JPEG encoders and their parameters.
 */
public class JPEGCodec {

    /**
     * The image argument is ignored and the returned parameters only carry the writer's default
     * quality, unlike the library, which derived its defaults from the image's colour layout.
     */
    public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        return new Param();
    }

    public static JPEGImageEncoder createJPEGEncoder(final OutputStream os) {
        return new JPEGImageEncoder() {
            public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
                Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
                if (!writers.hasNext())
                    throw new IOException("No JPEG writer available");
                ImageWriter writer = writers.next();
                ImageWriteParam iwp = writer.getDefaultWriteParam();
                float quality = ((Param) param).quality;
                if (quality >= 0) {
                    iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    iwp.setCompressionQuality(quality);
                }
                // JPEG keeps no alpha, so a translucent image is flattened onto white.
                if (image.getColorModel().hasAlpha()) {
                    BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = rgb.createGraphics();
                    g.setColor(Color.white);
                    g.fillRect(0, 0, image.getWidth(), image.getHeight());
                    g.drawImage(image, 0, 0, null);
                    g.dispose();
                    image = rgb;
                }
                ImageOutputStream ios = ImageIO.createImageOutputStream(os);
                try {
                    writer.setOutput(ios);
                    writer.write(null, new IIOImage(image, null, null), iwp);
                } finally {
                    writer.dispose();
                    ios.close();
                }
            }
        };
    }

    /**
     * A quality below 0 means the writer's default.
     */
    private static class Param implements JPEGEncodeParam {
        float quality = -1;

        /**
         * forceBaseline is ignored here, unlike the library, where true limits quantization tables
         * to baseline values.
         */
        public void setQuality(float quality, boolean forceBaseline) {
            this.quality = quality;
        }
    }
}
