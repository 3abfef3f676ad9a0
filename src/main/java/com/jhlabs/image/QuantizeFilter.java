/*
 * Collects every pixel of an incoming image, then builds a palette of at most 256 colours by
 * median cut and passes the image on in indexed form. The setDimensions, setPixels and
 * imageComplete callbacks share the pixels buffer: setDimensions allocates it, each setPixels
 * fills a rectangle of it with default-ARGB values, and imageComplete runs quantize once the whole
 * frame is in. quantize counts the distinct opaque colours, splits them into boxes, averages each
 * box into a palette entry, and maps every pixel to its box's index. Nothing reaches the
 * consumer's pixel methods before that point, which is why setColorModel forwards nothing and
 * setHints can promise a single top-down pass.
 */
package com.jhlabs.image;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;
import java.awt.image.IndexColorModel;
import java.util.Arrays;

/**
 * An image filter that reduces an image to at most 256 colours (median cut), delivering it with an
 * IndexColorModel; pixels less than half opaque become the palette's transparent entry.
 */
public class QuantizeFilter extends ImageFilter {
    /**
     * Filled in setDimensions and used as the row stride of the buffer.
     */
    private int width, height;
    /**
     * One default-ARGB value per pixel, in row order; set to null once the image has been sent.
     */
    private int[] pixels;

    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
        // The whole frame is buffered, since the palette depends on every pixel.
        pixels = new int[width * height];
        consumer.setDimensions(width, height);
    }

    /**
     * The palette goes to the consumer with the pixels once the whole image has arrived.
     */
    public void setColorModel(ColorModel model) {
    }

    public void setHints(int hints) {
        // The result goes out in one setPixels call covering the whole image, so these flags hold
        // whatever order the source used; only SINGLEFRAME is carried over from the source.
        consumer.setHints(TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS | (hints & SINGLEFRAME));
    }

    /**
     * Each byte is an index into the source model; getRGB turns it into default ARGB, so quantize
     * sees one format whichever model delivered the pixels.
     */
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] p, int off, int scansize) {
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                pixels[(y + j) * width + x + i] = model.getRGB(p[off + j * scansize + i] & 0xff);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] p, int off, int scansize) {
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                pixels[(y + j) * width + x + i] = model.getRGB(p[off + j * scansize + i]);
    }

    public void imageComplete(int status) {
        // Other statuses, such as errors, are passed on without quantizing; once quantize has run,
        // pixels is null and a further completion only forwards the status.
        if (pixels != null && (status == STATICIMAGEDONE || status == SINGLEFRAMEDONE))
            quantize();
        consumer.imageComplete(status);
    }

    private void quantize() {
        // The distinct opaque colours and how often each occurs.
        int[] sorted = new int[pixels.length];
        int n = 0;
        // Pixels with alpha below 128 are left out here and become the transparent index later.
        for (int i = 0; i < pixels.length; i++)
            if ((pixels[i] >>> 24) >= 128)
                sorted[n++] = pixels[i] & 0xffffff;
        // True as soon as any pixel was dropped, which reserves a palette slot for it.
        boolean transparent = n < pixels.length;
        Arrays.sort(sorted, 0, n);
        int[] colors = new int[n], counts = new int[n];
        int distinct = 0;
        // Turns runs of equal sorted values into a colour and its count: sorted 5, 5, 9 gives
        // colors 5, 9 and counts 2, 1.
        for (int i = 0; i < n; i++) {
            if (i == 0 || sorted[i] != sorted[i - 1])
                colors[distinct++] = sorted[i];
            counts[distinct - 1]++;
        }

        // Boxes are ranges of the colour array, split at the weighted median of their widest channel.
        int maxColors = transparent ? 255 : 256;
        // Box k covers colors[lo[k]] up to but not including colors[hi[k]]; range and shift hold
        // its widest channel as measure found it.
        int[] lo = new int[maxColors], hi = new int[maxColors], range = new int[maxColors], shift = new int[maxColors];
        int boxes = 0;
        if (distinct > 0) {
            hi[0] = distinct;
            measure(colors, lo, hi, range, shift, 0);
            boxes = 1;
        }
        while (boxes < maxColors) {
            int best = -1;
            // Only boxes with two or more colours can split; the widest range wins, and on a tie
            // the lower box index.
            for (int b = 0; b < boxes; b++)
                if (hi[b] - lo[b] > 1 && (best < 0 || range[b] > range[best]))
                    best = b;
            if (best < 0)
                break;
            long[] keys = new long[hi[best] - lo[best]];
            for (int i = 0; i < keys.length; i++) {
                int c = lo[best] + i;
                // Packs the split channel's byte into bits 55 to 62, the colour into bits 31 to 54
                // and the count into bits 0 to 30, so one sort orders the box by that channel and
                // carries each count along; a count fits in 31 bits because it cannot exceed the
                // pixel total.
                keys[i] = (long) ((colors[c] >> shift[best]) & 0xff) << 55 | (long) colors[c] << 31 | counts[c];
            }
            Arrays.sort(keys);
            long total = 0, sum = 0;
            for (int i = 0; i < keys.length; i++) {
                colors[lo[best] + i] = (int) (keys[i] >> 31) & 0xffffff;
                counts[lo[best] + i] = (int) (keys[i] & 0x7fffffff);
                total += counts[lo[best] + i];
            }
            // The split stops at the first colour where the running count reaches half the box's
            // weight, and never passes hi - 1, so both halves keep at least one colour. With
            // counts 1, 1, 6 it ends at lo + 2, leaving the heavy colour alone in the upper box.
            int split = lo[best] + 1;
            for (int i = lo[best]; i < hi[best] - 1; i++) {
                sum += counts[i];
                split = i + 1;
                if (2 * sum >= total)
                    break;
            }
            // The upper half becomes the new box and the old box shrinks to the lower half; both
            // are measured again.
            lo[boxes] = split;
            hi[boxes] = hi[best];
            hi[best] = split;
            measure(colors, lo, hi, range, shift, best);
            measure(colors, lo, hi, range, shift, boxes);
            boxes++;
        }

        // The palette holds the weighted mean of each box; lookup pairs each colour with its box.
        int size = Math.max(1, boxes + (transparent ? 1 : 0));
        byte[] r = new byte[size], g = new byte[size], b = new byte[size];
        long[] lookup = new long[distinct];
        for (int k = 0; k < boxes; k++) {
            long w = 0, rs = 0, gs = 0, bs = 0;
            for (int i = lo[k]; i < hi[k]; i++) {
                int c = colors[i];
                w += counts[i];
                rs += (long) counts[i] * ((c >> 16) & 0xff);
                gs += (long) counts[i] * ((c >> 8) & 0xff);
                bs += (long) counts[i] * (c & 0xff);
                // Colour in the high bits and box index in the low 8 bits; boxes never exceed 256,
                // so the index fits.
                lookup[i] = (long) c << 8 | k;
            }
            // w is never zero, because every box holds at least one colour with a count of one or
            // more.
            r[k] = (byte) (rs / w);
            g[k] = (byte) (gs / w);
            b[k] = (byte) (bs / w);
        }
        Arrays.sort(lookup);
        // The transparent entry is the last one; -1 tells IndexColorModel there is none.
        int transIndex = transparent ? size - 1 : -1;
        IndexColorModel model = new IndexColorModel(8, size, r, g, b, transIndex);
        byte[] out = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] >>> 24) < 128)
                out[i] = (byte) transIndex;
            else {
                // Searching for the colour with a zero low byte lands on that colour's own entry:
                // an exact hit when its box is 0, otherwise the insertion point just before the
                // larger key. The cast then keeps the box index.
                int pos = Arrays.binarySearch(lookup, (long) (pixels[i] & 0xffffff) << 8);
                out[i] = (byte) lookup[pos < 0 ? -pos - 1 : pos];
            }
        }
        consumer.setColorModel(model);
        consumer.setPixels(0, 0, width, height, model, out, 0, width);
        // Releases the buffer, and keeps imageComplete from quantizing the same pixels again.
        pixels = null;
    }

    /**
     * Finds the channel (as a bit shift) with the widest range of values in box b.
     */
    private static void measure(int[] colors, int[] lo, int[] hi, int[] range, int[] shift, int b) {
        // Starting at -1 lets a channel with no spread still record its shift; strict comparison
        // means ties go to the lower shift, blue before green before red.
        range[b] = -1;
        for (int s = 0; s <= 16; s += 8) {
            int min = 255, max = 0;
            for (int i = lo[b]; i < hi[b]; i++) {
                int v = (colors[i] >> s) & 0xff;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            if (max - min > range[b]) {
                range[b] = max - min;
                shift[b] = s;
            }
        }
    }
}
