/*
 * Writes any ImageProducer's image as a BMP file: it grabs the pixels, draws them onto an opaque
 * white RGB image and hands that to ImageIO.
 */
package com.jhlabs.image.encoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as a 24-bit Windows BMP file through javax.imageio; translucent pixels are
 * flattened onto white, since BMP keeps no alpha.
 */
public class BMPEncoder {

    public void encodeImage(ImageProducer producer, OutputStream os) throws IOException {
        // The -1 sizes grab the whole image, and true delivers every pixel as a default-ARGB int
        // whatever the source model.
        PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer), 0, 0, -1, -1, true);
        try {
            if (!grabber.grabPixels())
                throw new IOException("Image could not be read");
        } catch (InterruptedException e) {
            // An interrupt while waiting is reported as an IOException subtype.
            throw new InterruptedIOException();
        }
        int w = grabber.getWidth(), h = grabber.getHeight();
        BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        argb.setRGB(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(Color.white);
        // The white fill must come first, so drawing the ARGB image blends translucent pixels onto
        // white.
        g.fillRect(0, 0, w, h);
        g.drawImage(argb, 0, 0, null);
        g.dispose();
        // ImageIO.write returns false when no writer for the format is installed.
        if (!ImageIO.write(rgb, "bmp", os))
            throw new IOException("No BMP writer available");
    }
}
