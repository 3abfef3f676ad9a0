/*
 * Resamples a finished source image through the inverse of a view transform. Pixels from either
 * setPixels are stored as default-RGB values in one buffer sized by setDimensions, so
 * setDimensions must come first. Nothing is passed on until imageComplete, which builds the whole
 * projected frame and sends it in one call.
 */
package com.jhlabs.map;

import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.DTransform;
import com.jhlabs.map.proj.ProjectionException;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;

/**
 * Resamples an image covering a map rectangle (top row at the largest y) into the screen
 * rectangle it occupies through a view transform, so it follows a curved projection. Pixels
 * outside the image or the projection become transparent.
 */
public class ProjectionFilter extends ImageFilter {
    private DTransform viewTransform;
    private DRectangle mapBounds;
    private Rectangle projectedBounds;
    private int srcWidth, srcHeight;
    /**
     * Source pixels row by row, srcWidth per row, as default-model ARGB; null until setDimensions
     * runs.
     */
    private int[] source;

    public ProjectionFilter(DTransform viewTransform, DRectangle mapBounds, Rectangle projectedBounds) {
        this.viewTransform = viewTransform;
        this.mapBounds = mapBounds;
        this.projectedBounds = projectedBounds;
    }

    public void setDimensions(int width, int height) {
        srcWidth = width;
        srcHeight = height;
        source = new int[width*height];
        // The consumer receives the projected size, at least 1 by 1, not the source size.
        consumer.setDimensions(Math.max(1, projectedBounds.width), Math.max(1, projectedBounds.height));
    }

    public void setColorModel(ColorModel model) {
        // Output is always in the default RGB model, whatever the source uses, since pixels are
        // converted as they arrive.
        consumer.setColorModel(ColorModel.getRGBdefault());
    }

    public void setHints(int hints) {
        // These hold because imageComplete delivers the frame once, whole, top to bottom.
        consumer.setHints(TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS | SINGLEFRAME);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                source[(y+j)*srcWidth+x+i] = model.getRGB(pixels[off+j*scansize+i] & 0xff);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                source[(y+j)*srcWidth+x+i] = model.getRGB(pixels[off+j*scansize+i]);
    }

    public void imageComplete(int status) {
        // With no pixels buffered or a failed load, the status is passed on untouched.
        if (status == IMAGEERROR || status == IMAGEABORTED || source == null) {
            consumer.imageComplete(status);
            return;
        }
        int width = Math.max(1, projectedBounds.width), height = Math.max(1, projectedBounds.height);
        int[] out = new int[width*height];
        Point2D.Double p = new Point2D.Double();
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Samples at the pixel centre.
                p.x = projectedBounds.x+i+0.5;
                p.y = projectedBounds.y+j+0.5;
                try {
                    viewTransform.inverseTransform(p, p);
                } catch (ProjectionException e) {
                    // A point that cannot be projected leaves the pixel at 0, fully transparent.
                    continue;
                }
                int u = (int)((p.x-mapBounds.x)/mapBounds.width*srcWidth);
                // Row 0 is the top, at the largest y. With mapBounds 0,0,360,180 and a 720 by 360
                // source, map point (90,45) gives u = 90/360*720 = 180 and v = (180-45)/180*360 =
                // 270.
                int v = (int)((mapBounds.y+mapBounds.height-p.y)/mapBounds.height*srcHeight);
                if (u >= 0 && u < srcWidth && v >= 0 && v < srcHeight)
                    out[j*width+i] = source[v*srcWidth+u];
            }
        }
        consumer.setPixels(0, 0, width, height, ColorModel.getRGBdefault(), out, 0, width);
        consumer.imageComplete(STATICIMAGEDONE);
    }
}
