// Stands in for a class of com.sun.glf.goodies, an old vendor sample package that no registry
// serves; written from the calls the layer effects make.
package com.sun.glf.goodies;

import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;

/**
 * Base of the ops here that compute each destination pixel from the source pixel at the same
 * place; a null destination gives a new ARGB image.
 */
abstract class PixelOp implements BufferedImageOp {

    abstract int filterRGB(int x, int y, int argb);

    public BufferedImage filter(BufferedImage src, BufferedImage dst) {
        if (dst == null)
            dst = createCompatibleDestImage(src, null);
        int w = src.getWidth();
        int[] row = new int[w];
        for (int y = 0; y < src.getHeight(); y++) {
            src.getRGB(0, y, w, 1, row, 0, w);
            for (int x = 0; x < w; x++)
                row[x] = filterRGB(x, y, row[x]);
            dst.setRGB(0, y, w, 1, row, 0, w);
        }
        return dst;
    }

    public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM) {
        return new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
    }

    public Rectangle2D getBounds2D(BufferedImage src) {
        return src.getRaster().getBounds();
    }

    public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
        if (dstPt == null)
            dstPt = new Point2D.Double();
        dstPt.setLocation(srcPt);
        return dstPt;
    }

    public RenderingHints getRenderingHints() {
        return null;
    }
}
