// Stands in for the GIF encoder class of the ACME Java image package (not served by any registry);
// the encoding is handed on to javax.imageio.
package Acme.JPM.Encoders;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the image of a producer to a stream as a GIF; an image that arrives with an 8-bit
 * palette keeps it, any other is reduced to a palette by the image writer.
 */
public class GifEncoder {
    private final ImageProducer producer;
    private final OutputStream out;

    public GifEncoder(ImageProducer producer, OutputStream out) {
        this.producer = producer;
        this.out = out;
    }

    public void encode() throws IOException {
        PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer), 0, 0, -1, -1, false);
        try {
            if (!grabber.grabPixels())
                throw new IOException("Image could not be read");
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        int w = grabber.getWidth(), h = grabber.getHeight();
        BufferedImage image;
        Object pixels = grabber.getPixels();
        ColorModel model = grabber.getColorModel();
        if (pixels instanceof byte[] && model instanceof IndexColorModel && model.getPixelSize() == 8) {
            image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, (IndexColorModel) model);
            image.getRaster().setDataElements(0, 0, w, h, pixels);
        } else {
            int[] rgb = new int[w * h];
            for (int i = 0; i < rgb.length; i++)
                rgb[i] = model.getRGB(pixels instanceof byte[] ? ((byte[]) pixels)[i] & 0xff : ((int[]) pixels)[i]);
            image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, rgb, 0, w);
        }
        if (!ImageIO.write(image, "gif", out))
            throw new IOException("No GIF writer available");
    }
}
